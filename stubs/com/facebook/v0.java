// Stand-in for the Facebook SDK's Profile: the current user's profile (here just the user id),
// taken from the current access token.
package com.facebook;

public class v0 {
    private static String currentUserId;

    public static void b() {
        u token = u.getCurrent();
        currentUserId = token == null ? null : token.m();
    }
}
