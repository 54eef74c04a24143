/*
 * Holds public static char, int and byte fields, zero until assigned, plus one final Object made
 * at class load.
 */
package com.appsflyer.internal;

public final class AFf1rSDK {
    public static char AFInAppEventParameterName;
    public static char AFInAppEventType;
    public static int AFKeystoreWrapper;
    public static int valueOf;
    public static byte values;
    public static final Object afRDLog = new Object();
}
