// Stand-in for the Facebook SDK's AccessToken: the token text and user id of a login, plus the
// current token of this process, whose changes the trackers (y) hear.
package com.facebook;

public class u {
    private static u current;
    private final String token;
    private final String userId;

    public u(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String m() {
        return userId;
    }

    public String l() {
        return token;
    }

    public static u getCurrent() {
        return current;
    }

    /** Trackers hear the change at once, on the calling thread, if the token changed. */
    public static void setCurrent(u token) {
        u old = current;
        current = token;
        if (old != token) {
            y.changed(old, token);
        }
    }
}
