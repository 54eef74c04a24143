/*
 * Holds a public static char and int, zero until assigned, and one final Object made at class
 * load.
 */
package com.appsflyer.internal;

public final class AFf1ySDK {
    public static char AFInAppEventType;
    public static int AFKeystoreWrapper;
    public static final Object valueOf = new Object();
}
