// Stand-in for the Facebook SDK's LoginResult: the access token of a successful login.
package com.facebook.login;

import com.facebook.u;

public class g0 {
    private final u token;

    public g0(u token) {
        this.token = token;
    }

    public u a() {
        return token;
    }
}
