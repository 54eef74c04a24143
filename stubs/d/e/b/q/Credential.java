// Stand-in for the LINE SDK's login credential: a() the profile of the user who logged in.
package d.e.b.q;

public class Credential {
    private final Profile profile;

    Credential(Profile profile) {
        this.profile = profile;
    }

    public Profile a() {
        return profile;
    }
}
