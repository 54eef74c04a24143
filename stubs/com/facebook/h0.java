// Stand-in for the Facebook SDK's FacebookException: the error a login or share reports.
package com.facebook;

public class h0 extends RuntimeException {
    public h0(String message) {
        super(message);
    }
}
