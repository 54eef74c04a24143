/*
 * Holds package-wide static state: a mutable int starting at 0 and one final Object made at class
 * load.
 */
package com.appsflyer.internal;

public final class AFf1qSDK {
    public static int AFKeystoreWrapper;
    public static final Object AFInAppEventParameterName = new Object();
}
