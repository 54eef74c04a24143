// Stand-in for the Zalo SDK's OpenAPIService: a share starts the Zalo share activity (the host) for
// SHARE_REQUEST; the host's answer, passed on by ZaloSDK.Instance.onActivityResult, goes to the callback.
package com.zing.zalo.zalosdk.oauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

public class OpenAPIService {
    static final int SHARE_REQUEST = 0x5A11;
    private static final OpenAPIService instance = new OpenAPIService();
    private ZaloPluginCallback pending;

    public static OpenAPIService getInstance() {
        return instance;
    }

    public void shareMessage(Activity activity, FeedData data, ZaloPluginCallback callback) {
        share("com.zing.zalo.action.SHARE_MESSAGE", activity, data, callback);
    }

    public void shareFeed(Activity activity, FeedData data, ZaloPluginCallback callback) {
        share("com.zing.zalo.action.SHARE_FEED", activity, data, callback);
    }

    private void share(String action, Activity activity, FeedData data, ZaloPluginCallback callback) {
        Intent intent = new Intent(action).setPackage(ZaloSDK.ZALO_PACKAGE).putExtra("msg", data.msg)
                .putExtra("link", data.link).putExtra("app_name", data.appName);
        pending = callback;
        try {
            activity.startActivityForResult(intent, SHARE_REQUEST);
        } catch (ActivityNotFoundException e) {
            pending = null;
            callback.onResult(false, ZaloSDK.ERR_NO_APP, "Zalo is not installed", "");
        }
    }

    // The host's answer: RESULT_OK without a non-zero "error_code" is a success; "message" and
    // "data" are passed on as they are ("" when missing).
    void onShareResult(int resultCode, Intent data) {
        ZaloPluginCallback callback = pending;
        if (callback == null) {
            return;
        }
        pending = null;
        int error = ZaloSDK.errorCode(resultCode, data);
        callback.onResult(error == 0, error, extra(data, "message"), extra(data, "data"));
    }

    private static String extra(Intent data, String name) {
        String value = data == null ? null : data.getStringExtra(name);
        return value == null ? "" : value;
    }
}
