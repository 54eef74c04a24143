// Stand-in for the Zalo SDK's ZaloSDK: login starts the Zalo app (the host) for a PKCE challenge and
// gets an OAuth code back through onActivityResult; the token exchange checks the code and the
// verifier against that login and makes random tokens; the friend list pages what the host gave.
// Answers come on the calling thread.
package com.zing.zalo.zalosdk.oauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.zing.zalo.zalosdk.oauth.model.ErrorResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

public enum ZaloSDK {
    Instance;

    static final String ZALO_PACKAGE = "com.zing.zalo";
    static final int LOGIN_REQUEST = 0x5A10;
    static final int ERR_CANCELED = -1, ERR_FAILED = -2, ERR_NO_APP = -3, ERR_BAD_CODE = -4,
            ERR_BAD_VERIFIER = -5, ERR_NOT_LOGGED_IN = -6;
    private static final SecureRandom random = new SecureRandom();

    private OAuthCompleteListener pending;
    private String challenge, oauthCode, accessToken, refreshToken;
    private JSONArray friends = new JSONArray();

    public void authenticateZaloWithAuthenType(Activity activity, LoginVia via, String codeChallenge,
                                               OAuthCompleteListener listener) {
        challenge = codeChallenge;
        oauthCode = null;
        pending = listener;
        Intent intent = new Intent("com.zing.zalo.action.LOGIN").setPackage(ZALO_PACKAGE)
                .putExtra("code_challenge", codeChallenge);
        try {
            activity.startActivityForResult(intent, LOGIN_REQUEST);
        } catch (ActivityNotFoundException e) {
            pending = null;
            listener.onAuthenError(new ErrorResponse(ERR_NO_APP));
        }
    }

    // The host's answers. Login: RESULT_OK with a non-empty "oauth_code" (and optionally "friends",
    // a JSON array text of friend objects) succeeds; anything else is an error. Other codes are ignored.
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == OpenAPIService.SHARE_REQUEST) {
            OpenAPIService.getInstance().onShareResult(resultCode, data);
            return;
        }
        OAuthCompleteListener listener = pending;
        if (requestCode != LOGIN_REQUEST || listener == null) {
            return;
        }
        pending = null;
        int error = errorCode(resultCode, data);
        String code = data == null ? null : data.getStringExtra("oauth_code");
        if (error != 0 || code == null || code.isEmpty()) {
            listener.onAuthenError(new ErrorResponse(error != 0 ? error : ERR_FAILED));
            return;
        }
        oauthCode = code;
        friends = new JSONArray();
        try {
            String list = data.getStringExtra("friends");
            if (list != null) {
                friends = new JSONArray(list);
            }
        } catch (JSONException e) {
            // unreadable list: no friends
        }
        listener.onGetOAuthComplete(new OauthResponse(code));
    }

    // "error_code" from the answer, else 0 for RESULT_OK, ERR_CANCELED for a cancel, ERR_FAILED otherwise.
    static int errorCode(int resultCode, Intent data) {
        int fallback = resultCode == Activity.RESULT_OK ? 0
                : resultCode == Activity.RESULT_CANCELED ? ERR_CANCELED : ERR_FAILED;
        return data == null ? fallback : data.getIntExtra("error_code", fallback);
    }

    public void getAccessTokenByOAuthCode(Context context, String code, String codeVerifier,
                                          ZaloOpenAPICallback callback) {
        JSONObject answer;
        if (code == null || !code.equals(oauthCode)) {
            answer = error(ERR_BAD_CODE, "unknown or used oauth code");
        } else if (codeVerifier == null || !challengeOf(codeVerifier).equals(challenge)) {
            answer = error(ERR_BAD_VERIFIER, "code verifier does not match the challenge");
        } else {
            oauthCode = null; // a code is good for one exchange
            accessToken = newToken();
            refreshToken = newToken();
            answer = json("access_token", accessToken, "refresh_token", refreshToken, "expires_in", 3600);
        }
        callback.onResult(answer);
    }

    public void unauthenticate() {
        pending = null;
        challenge = oauthCode = accessToken = refreshToken = null;
        friends = new JSONArray();
    }

    // One page of the friends from the last login's answer, with only the given fields. The url
    // is not used: nothing goes over the network.
    public void getFriendListInvitable(Context context, String url, int offset, int count,
                                       ZaloOpenAPICallback callback, String[] fields) {
        if (accessToken == null) {
            callback.onResult(error(ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        int total = friends.length();
        int from = Math.max(offset, 0);
        int to = (int) Math.min(total, (long) from + Math.max(count, 0));
        JSONArray page = new JSONArray();
        try {
            for (int i = from; i < to; i++) {
                JSONObject friend = friends.optJSONObject(i), item = new JSONObject();
                for (String field : fields) {
                    if (friend != null && friend.has(field)) {
                        item.put(field, friend.get(field));
                    }
                }
                page.put(item);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        JSONObject paging = to < total ? json("offset", from, "count", page.length(), "next", to)
                : json("offset", from, "count", page.length());
        callback.onResult(json("data", page, "paging", paging, "summary", json("total_count", total)));
    }

    private static String challengeOf(String verifier) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newToken() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static JSONObject error(int code, String message) {
        return json("error", code, "message", message);
    }

    private static JSONObject json(Object... pairs) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                o.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }
}
