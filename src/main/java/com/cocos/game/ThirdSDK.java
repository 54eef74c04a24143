/*
 * Static bridge that the game's script uses to reach Facebook login and photo sharing, the
 * Firebase messaging token, LINE login and token reads, and intent-based link opening. Every
 * method goes through the static app activity, so app must be set before any call.
 * addFBCallBackManager registers the login and share callbacks on callbackManager, so it must run
 * before facebookLogin. Results that arrive later are posted to the game thread as a globalThis
 * callback carrying a "STATUS|payload" string. The LINE client is built on first use and then
 * cached.
 */
package com.cocos.game;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.games.BRA801.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import d.e.b.n;
import d.e.b.q.c_2;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ThirdSDK {
    public static String QsuSourceID;
    /**
     * Host activity for resources, package queries, dialogs and started activities; it must be set
     * before any method here runs.
     */
    public static MAppActivity app;
    /**
     * Created in addFBCallBackManager; the login and share callbacks are registered on it, so they
     * fire only for results passed to this manager.
     */
    public static CallbackManager callbackManager;
    public static ShareDialog shareDialog;
    public static String cardId;
    /**
     * lineLogin passes this to startActivityForResult, so the LINE login result returns to app's
     * onActivityResult with request code 1.
     */
    private static final int REQUEST_CODE = 1;//用于标识请求的唯一性
    /**
     * On every change of the current token, it logs the new token and asks for the matching
     * Profile.
     */
    private static AccessTokenTracker accessTokenTracker;
    /**
     * Null until initLineApiClient first runs; after that, every token read reuses it.
     */
    private static d.e.b.p.a lineApiClient;



    /**
     * Creates the callback manager and the token tracker, registers the login callback, and
     * creates the share dialog with its callback. facebookLogin results reach the script only
     * after this has run.
     */
    public static void addFBCallBackManager() {
        callbackManager = CallbackManager.Factory.create();
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                Log.i("js", "onCurrentAccessTokenChanged currentAccessToken: " + currentAccessToken);
                Profile.fetchProfileForCurrentAccessToken();
            }
        };

        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                final String userId = accessToken.getUserId();
                final String accessTokenStr = accessToken.getToken();

                Log.i("onSuccessLogin", "userId:" + userId);
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: the token "abc" reaches the script as
                        // FBLoginCallBack("SUCCESS|abc").
                        String ret = "SUCCESS" + "|" + accessTokenStr;
                        CocosJavascriptJavaBridge.evalString("globalThis.FBLoginCallBack(\"" + ret + "\")");
                    }
                });
            }

            @Override
            public void onCancel() {
                Log.i("js", "LoginManager onCancel: ");
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // A cancel sends "CANCEL|" with an empty payload, so the script can still
                        // split on the separator.
                        String ret = "CANCEL" + "|" + "";
                        CocosJavascriptJavaBridge.evalString("globalThis.FBLoginCallBack(\"" + ret + "\")");
                    }
                });
            }

            @Override
            public void onError(final FacebookException exception) {
                Log.i("js", "LoginManager exception: " + exception.toString());
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // escape the message so it stays inside the JS string literal
                        String ret = "FAILED" + "|" + exception.toString()
                                .replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
                        // Backslashes are escaped before quotes, so the backslashes added for
                        // quotes are not doubled. A message containing a quote mark still ends the
                        // JS literal in the right place.
                        CocosJavascriptJavaBridge.evalString("globalThis.FBLoginCallBack(\"" + ret + "\")");
                    }
                });
            }
        });



        // facebookCallback is already set here, because static field initialisers run before any
        // static method of the class.
        shareDialog = new ShareDialog(app);
        shareDialog.registerCallback(callbackManager, facebookCallback);
    }
    public static String getFBAppID() {


        return app.getString(R.string.facebook_app_id);
    }
    public static String getFBToken() {


        return app.getString(R.string.facebook_client_token);
    }

    /**
     * Collects the name of every installed package and returns the string flag "1" when the
     * Facebook app package is among them, otherwise "0".
     */
    public static String checkHasInstallFB() {
        PackageManager pm = app.getPackageManager();
        List<PackageInfo> mInstalledPackages = pm.getInstalledPackages(0);

        List<String> list = new ArrayList<>();
        if (mInstalledPackages != null) {
            for (int i = 0; i < mInstalledPackages.size(); i++) {
                PackageInfo packageInfo = mInstalledPackages.get(i);
                list.add(packageInfo.packageName);
            }
        }
        if(list.contains("com.facebook.katana")){
            return "1";
        }
        return "0";
    }



    /**
     * Logs out first, so each call starts a new read-permission login for public_profile. The
     * outcome arrives through the callback registered in addFBCallBackManager.
     */
    public static void facebookLogin() throws IOException {
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(app, Arrays.asList("public_profile"));


    }

    /**
     * Reports share results to FBShareCallBack as SUCCESS, FAILED or CANCEL. The FAILED case sends
     * no error detail.
     */
    private static FacebookCallback facebookCallback = new FacebookCallback() {
        @Override
        public void onSuccess(Object o) {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("js", "facebookShare: " + "SUCCESS");
                    CocosJavascriptJavaBridge.evalString("globalThis.FBShareCallBack(\"" + "SUCCESS" + "\")");
                }
            });
        }

        @Override
        public void onError(final FacebookException exception) {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("js", "facebookShare: " + "FAILED");
                    CocosJavascriptJavaBridge.evalString("globalThis.FBShareCallBack(\"" + "FAILED" + "\")");
                }
            });
        }

        @Override
        public void onCancel() {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("js", "facebookShare: " + "CANCEL");
                    CocosJavascriptJavaBridge.evalString("globalThis.FBShareCallBack(\"" + "CANCEL" + "\")");
                }
            });
        }
    };

    /**
     * Lets the system choose a handler for the URI through ACTION_VIEW. If no app can handle it,
     * startActivity throws, and shareImageToLine relies on that to return "0".
     */
    public static void startActivity(String str) {
        Log.i("js", "startActivity: " + str);
        Uri uri = Uri.parse(str);
        app.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Decodes the image at the given file path, wraps it as a single-photo share and opens it with
     * the static ShareDialog.show. Any failure, such as a missing file, is only logged, and this
     * method sends no result to the script.
     */
    public static void facebookShare(String url) {
        Log.i("js", "facebookShare: " + url);
        try (FileInputStream ins = new FileInputStream(url)) {
            Bitmap bitmap = BitmapFactory.decodeStream(ins);

            SharePhoto.Builder photoBuilder = new SharePhoto.Builder();
            photoBuilder.setBitmap(bitmap);
            SharePhoto photo = photoBuilder.build();


            SharePhotoContent.Builder contentBuilder = new SharePhotoContent.Builder();
            contentBuilder.addPhoto(photo);
            SharePhotoContent content = contentBuilder.build();

            ShareDialog.show(app, content);

        } catch (Exception e) {

            Log.i("JS err", e.toString());
        }


    }

    /**
     * Requests the current FCM registration token asynchronously. The token is only written to the
     * log; it is not returned or passed to the script.
     */
    public static void getGoogleFCMToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // A failed task logs its exception and returns before getResult, which
                        // would throw on a failed task.
                        if (!task.isSuccessful()) {
                            Log.w("js", "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        // Get new FCM registration token
                        String token = task.getResult();


                        Log.i("js", "getGoogleToken: " + token);
                    }
                });
    }

    /**
     * Builds the login intent from the configured channel id and starts it under REQUEST_CODE.
     * Exceptions are logged, and nothing is reported to the script.
     */
    public static void lineLogin() {
        Log.i("js", "lineLogin: 调用");
        try {

            Context mContext = app.getSurfaceView().getContext();

            d.e.b.q.b_2.c_2 params = new d.e.b.q.b_2.c_2();
            params.d(Arrays.asList(new n[]{n.c}));


            String mChannelId = MAppActivity.GetLineChannelId();


            Intent loginIntent = c_2.b(mContext,mChannelId, params.c());
            app.startActivityForResult(loginIntent, REQUEST_CODE);
        } catch (Exception e) {
            Log.e("ERROR", e.toString());
        }
    }

    public static String shareImageToLine(String path) {
        Log.i("js", "shareImageToLine: " + path);
        String ret = "0";

        try {

            ThirdSDK.startActivity("line://msg/image/" + path);
            ret = "1";
        } catch (Exception e) {
            Log.e("ERROR", e.toString());
        }
        Log.i("js", "shareImageToLine isSuccess: " + ret);
        return ret;
    }

    /**
     * Calls initLineApiClient first so the cached client exists, then returns the token string. If
     * the read throws, the method returns "0".
     */
    public static String getLineAccessToken() {
        String accessToken = "0";
        Log.i("js", "getLineAccessToken: 调用");
        initLineApiClient();
        try {

            accessToken = ((d.e.b.d_2) lineApiClient.g().e()).b();
        } catch (Exception e) {
            Log.e("ERROR", e.toString());
        }
        return accessToken;
    }

    public static String getlineChannelId() {
        Log.i("js", "getlineChannelId: 调用" + MAppActivity.GetLineChannelId());

        return MAppActivity.GetLineChannelId();
    }


    /**
     * Returns the long value as decimal text. Unlike getLineAccessToken, any exception here is
     * passed on to the caller.
     */
    public static String getLineExpiresInMillis() {
        Log.i("js", "getLineExpiresInMillis: 调用");

        initLineApiClient();
        long expiresInMillis = ((d.e.b.d_2) lineApiClient.g().e()).a();

        return expiresInMillis + "";
    }

    /**
     * Builds the client only once, from the surface view's context and the channel id at that
     * moment. Later calls reuse it even if the channel id changes.
     */
    public static void initLineApiClient() {
        if (lineApiClient == null) {
            Log.i("js", "initLineApiClient: 调用");

            Context mContext = app.getSurfaceView().getContext();

            String mChannelId = MAppActivity.GetLineChannelId();
            lineApiClient = new d.e.b.p.b_2(mContext, mChannelId).a();

        }
    }

    public static int QsuInit() {
        // Always reports 1.
        return 1;
    }



    public static int getLocalPort(int port) {
        // The port argument is ignored, and the result is always 11.
        return 11;
    }


}
