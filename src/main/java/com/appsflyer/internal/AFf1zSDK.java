/*
 * Holds two public static ints, zero until assigned, and one final Object made at class load.
 */
package com.appsflyer.internal;

public final class AFf1zSDK {
    public static int valueOf;
    public static int values;
    public static final Object AFInAppEventType = new Object();
}
