// Stand-in for the LINE SDK's LineApiError: the text of a failed or canceled login.
package d.e.b.q;

public class LoginError {
    private final String message;

    LoginError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "LoginError: " + message;
    }
}
