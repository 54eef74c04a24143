// Stand-in for the Zalo SDK's ZaloOpenAPICallback: receives the JSON answer of an API call.
package com.zing.zalo.zalosdk.oauth;

import org.json.JSONObject;

public interface ZaloOpenAPICallback {
    void onResult(JSONObject response);
}
