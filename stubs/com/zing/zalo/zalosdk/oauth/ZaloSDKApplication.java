// Stand-in for the Zalo SDK's ZaloSDKApplication: wrap keeps the application for the SDK.
package com.zing.zalo.zalosdk.oauth;

import android.app.Application;

public class ZaloSDKApplication {
    static Application app;

    public static void wrap(Application application) {
        app = application;
    }
}
