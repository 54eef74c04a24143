/*
 * Checks JavaUtils' code verifier and challenge helpers against one fixed pair and for randomness,
 * and checks that AFf1xSDK.AFInAppEventType reverses an odd-length int array in place.
 */
package com.cocos.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.appsflyer.internal.AFf1xSDK;

import org.junit.Test;

public class CodesTest extends GameTest {

    @Test
    public void pkceChallengeOfKnownVerifierAndOfNull() {
        assertEquals("E9Melhoa2OwvFrEMTJguCHaoeK1t8URWbuGJSstw-cM",
                JavaUtils.genCodeChallenge("dBjftJeZ4CVP-mB92K27uhbUJU1p1r_wW1gFWFOEjXk"));
        // A null verifier gives a null challenge rather than an exception.
        assertNull(JavaUtils.genCodeChallenge(null));
        String v = JavaUtils.genCodeVerifier();
        // A verifier is 43 characters of the URL-safe Base64 alphabet, and two calls give
        // different values.
        assertTrue(v, v.matches("[A-Za-z0-9_-]{43}"));
        assertNotEquals(v, JavaUtils.genCodeVerifier());
    }

    @Test
    public void reversesOddLengthArrayInPlace() {
        int[] a = {1, 2, 3, 4, 5};
        AFf1xSDK.AFInAppEventType(a);
        assertArrayEquals(new int[]{5, 4, 3, 2, 1}, a);
    }
}
