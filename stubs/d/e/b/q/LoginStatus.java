// Stand-in for the LINE SDK's login response code.
package d.e.b.q;

public enum LoginStatus {
    SUCCESS, CANCEL, ERROR
}
