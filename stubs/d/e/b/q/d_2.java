// Stand-in for the LINE SDK's LineLoginResult: c() the status, b() the credential of a successful
// login (null otherwise), a() the error of any other outcome (null on success).
package d.e.b.q;

public class d_2 {
    private final LoginStatus status;
    private final Credential credential;
    private final LoginError error;

    d_2(LoginStatus status, Credential credential, LoginError error) {
        this.status = status;
        this.credential = credential;
        this.error = error;
    }

    public LoginStatus c() {
        return status;
    }

    public Credential b() {
        return credential;
    }

    public LoginError a() {
        return error;
    }
}
