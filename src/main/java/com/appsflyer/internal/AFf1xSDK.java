/*
 * Holds static int state and two word-level helpers: a table-driven mix of a 32-bit value and an
 * in-place int array reversal.
 */
package com.appsflyer.internal;

public final class AFf1xSDK {
    public static int AFInAppEventType;
    public static int valueOf;
    public static int values;
    public static final Object AFKeystoreWrapper = new Object();

    // Blowfish-style round function over the four S-boxes
    public static int AFKeystoreWrapper(int input) {
        // For 0x12345678 the four tables are read at 0x12, 0x34, 0x56 and 0x78; the unsigned shift
        // keeps the top index within 0 to 255 without a mask, and the sums wrap on overflow.
        return ((AFe1dSDK.AFKeystoreWrapper.values[0][(input >>> 24)]
                + AFe1dSDK.AFKeystoreWrapper.values[1][(input >>> 16) & 0x000000FF])
                ^ AFe1dSDK.AFKeystoreWrapper.values[2][(input >>> 8) & 0x000000FF])
                + AFe1dSDK.AFKeystoreWrapper.values[3][(input & 0x000000FF)];
    }

    // Reverses the array in place
    public static void AFInAppEventType(int[] ints) {
        // Swaps elements from both ends toward the middle, so [1,2,3,4,5] becomes [5,4,3,2,1] with
        // the centre untouched; length 0 or 1 changes nothing.
        for (int i = 0; i < ints.length / 2; i++) {
            int temp = ints[i];
            ints[i] = ints[ints.length - i - 1];
            ints[ints.length - i - 1] = temp;
        }
    }
}
