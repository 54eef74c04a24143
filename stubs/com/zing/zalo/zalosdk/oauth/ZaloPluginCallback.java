// Stand-in for the Zalo SDK's ZaloPluginCallback: receives the outcome of a share.
package com.zing.zalo.zalosdk.oauth;

public interface ZaloPluginCallback {
    void onResult(boolean isSuccess, int errorCode, String message, String data);
}
