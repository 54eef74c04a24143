// Stand-in for the LINE SDK's LineProfile: b() the user's id.
package d.e.b.q;

public class Profile {
    private final String userId;

    Profile(String userId) {
        this.userId = userId;
    }

    public String b() {
        return userId;
    }
}
