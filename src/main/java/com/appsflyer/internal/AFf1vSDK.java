/*
 * Holds one public static int, zero until assigned, and one final Object made at class load.
 */
package com.appsflyer.internal;

public final class AFf1vSDK {
    public static int values;
    public static final Object AFInAppEventParameterName = new Object();
}
