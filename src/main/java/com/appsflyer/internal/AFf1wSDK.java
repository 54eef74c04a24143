/*
 * Holds seven public static int and char fields, zero until assigned, and one final Object made at
 * class load.
 */
package com.appsflyer.internal;

public final class AFf1wSDK {
    public static int AFInAppEventParameterName;
    public static char AFInAppEventType;
    public static int AFKeystoreWrapper;
    public static int AFLogger;
    public static int afInfoLog;
    public static char valueOf;
    public static int values;
    public static final Object afDebugLog = new Object();
}
