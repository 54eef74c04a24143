/*
 * Static bridge between the game's script and the Zalo SDK, covering login, logout, message and
 * feed sharing, friend listing and an install check. initLister must run before zaloLogin, because
 * zaloLogin passes the listener it builds to the SDK. zaloLogin creates a verifier with JavaUtils,
 * sends the challenge derived from it and keeps the verifier in codeVerifier. The listener later
 * sends that verifier with the returned OAuth code to get the access token. Token and friend
 * results reach the script as "SUCCESS|..." or "FAILED|..." strings through globalThis callbacks
 * posted to the game thread.
 */
package com.cocos.game;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.games.BRA801.R;
import com.zing.zalo.zalosdk.oauth.FeedData;
import com.zing.zalo.zalosdk.oauth.LoginVia;
import com.zing.zalo.zalosdk.oauth.OAuthCompleteListener;
import com.zing.zalo.zalosdk.oauth.OauthResponse;
import com.zing.zalo.zalosdk.oauth.OpenAPIService;
import com.zing.zalo.zalosdk.oauth.ZaloOpenAPICallback;
import com.zing.zalo.zalosdk.oauth.ZaloPluginCallback;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;
import com.zing.zalo.zalosdk.oauth.model.ErrorResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class mZaloSDK {

    public static MAppActivity app;
    /**
     * Built by initLister and shared by every zaloLogin call.
     */
    static OAuthCompleteListener listener;
    /**
     * Replaced by each zaloLogin, so the token exchange always uses the verifier from the most
     * recent login.
     */
    public static String codeVerifier;


    public static void initLister() {
        listener = new OAuthCompleteListener() {
            @Override
            public void onGetOAuthComplete(OauthResponse response) {

                String authoCode = response.getOauthCode();
                // Second step of login: the OAuth code and the stored verifier are exchanged for
                // tokens.
                ZaloSDK.Instance.getAccessTokenByOAuthCode(app, authoCode, codeVerifier, new ZaloOpenAPICallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        // optInt returns 0 when "error" is missing, so a response without that
                        // field counts as success. Any other value reaches the script as
                        // FAILED with that code, as a login error does.
                        if (response.optInt("error") == 0) {
                            final String accessToken = response.optString("access_token");
                            final String refreshToken = response.optString("refresh_token");
                            // optLong gives 0 for a missing or non-numeric expires_in.
                            final long expiresIn = response.optLong("expires_in");


                            CocosHelper.runOnGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Example: the access token "t1" reaches the script as
                                    // zaloTokenCallBack("SUCCESS|t1").
                                    String ret = "SUCCESS" + "|" + accessToken;
                                    Log.i("js", "OAuthCompleteListener success");
                                    CocosJavascriptJavaBridge.evalString("globalThis.zaloTokenCallBack(\"" + ret + "\")");
                                }
                            });
                        } else {
                            CocosHelper.runOnGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Example: an error value of 5 in the response reaches the
                                    // script as "FAILED|5".
                                    String ret = "FAILED" + "|" + response.optInt("error");
                                    CocosJavascriptJavaBridge.evalString("globalThis.zaloTokenCallBack(\"" + ret + "\")");
                                }
                            });
                        }
                    }
                });

            }

            @Override
            public void onAuthenError(ErrorResponse errorResponse) {
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        String ret = "FAILED" + "|" + errorResponse.getErrorCode();
                        Log.i("js", "OAuthCompleteListener falie: " + errorResponse.getErrorCode());
                        CocosJavascriptJavaBridge.evalString("globalThis.zaloTokenCallBack(\"" + ret + "\")");
                    }
                });

            }
        };
    }

    /**
     * Must run after initLister. The login opens through the Zalo app (LoginVia.APP), and its
     * result arrives at listener.
     */
    public static void zaloLogin(String ISO_639_1, String countryCode) {
        codeVerifier = JavaUtils.genCodeVerifier();
        String codeChallenge = JavaUtils.genCodeChallenge(codeVerifier);
        ZaloSDK.Instance.authenticateZaloWithAuthenType(app, LoginVia.APP, codeChallenge, listener);
    }

    public static void zaloLoginOut() {


        ZaloSDK.Instance.unauthenticate();
    }

    /**
     * Shares the message and link as a direct message. The outcome is only logged and is not sent
     * to the script.
     */
    public static void sendMsgToZaloFriend(String message, String url) {

        Log.i("js", "sendMsgToZaloFriend" );

        FeedData data = new FeedData();
        data.setMsg(message);
        data.setLink(url);
        data.setAppName(app.getString(R.string.app_name));
        OpenAPIService.getInstance().shareMessage(app, data, new ZaloPluginCallback() {
            @Override
            public void onResult(boolean isSuccess, int errorCode, String message, String data) {
                Log.i("js", "onResult: "+isSuccess+errorCode+message+data );
            }
        });


    }

    /**
     * Same steps as sendMsgToZaloFriend, but the content is posted to the feed through shareFeed.
     */
    public static void sendMsgToZaloDiaryPage(String message, String url) {
        Log.i("js", "sendMsgToZaloDiaryPage" );

        FeedData data = new FeedData();
        data.setMsg(message); // set message
        data.setLink(url); // set link
        data.setAppName(app.getString(R.string.app_name));
        OpenAPIService.getInstance().shareFeed( app, data, new ZaloPluginCallback() {
            @Override
            public void onResult(boolean isSuccess, int errorCode, String message, String data) {
                Log.i("js", "onResult: "+isSuccess+errorCode+message+data );
            }
        });

    }

    public static String getZaloId() {


        return app.getString(R.string.appID);
    }

    /**
     * Scans all installed package names and returns "1" when the Zalo app package is present,
     * otherwise "0".
     */
    public static String checkHasInstallZalo() {
        PackageManager pm = app.getPackageManager();
        List<PackageInfo> mInstalledPackages = pm.getInstalledPackages(0);

        List<String> list = new ArrayList<>();
        if (mInstalledPackages != null) {
            for (int i = 0; i < mInstalledPackages.size(); i++) {
                PackageInfo packageInfo = mInstalledPackages.get(i);
                list.add(packageInfo.packageName);
            }
        }
        if(list.contains("com.zing.zalo")){
            return "1";
        }
        return "0";
    }

    /**
     * Requests one page of invitable friends, where offset and count select the page, asking for
     * the id, name, gender and picture fields. Every response, including one that carries an
     * error, is reported to callBackZaloFriend with the SUCCESS prefix.
     */
    public static void getZaloFriend(final String url, final int offset, final int count) {
        ZaloSDK.Instance.getFriendListInvitable(app, url, offset, count, new ZaloOpenAPICallback() {
            @Override
            public void onResult(final JSONObject response) {

                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // escape the JSON so it stays inside the JS string literal
                        String ret = "SUCCESS" + "|" + response.toString()
                                .replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");


                        // Backslashes are escaped before quotes, so the added escapes are not
                        // doubled. Example: {"a":"b"} becomes {\"a\":\"b\"}, and the evaluated
                        // literal holds the original JSON text.
                        CocosJavascriptJavaBridge.evalString("globalThis.callBackZaloFriend(\"" + ret + "\")");
                    }
                });

            }
        }, new String[]{"id", "name", "gender", "picture"});



    }

}
