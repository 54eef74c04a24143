// Stand-in for the LINE SDK's Scope: a permission that a login asks for; c is the profile scope.
package d.e.b;

public class n {
    public static final n c = new n("profile");
    private final String code;

    private n(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
