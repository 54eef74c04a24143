/*
 * Hosts the Cocos game as its Android activity and links native features to the game's script
 * code. onCreate stores the instance in the static app field and hands it to the helper classes,
 * so the static methods here, which read that field, only work once onCreate has run. Features
 * that finish later (QR scan, gallery pick, the login result, permission requests and orientation
 * changes) are started here and completed in lifecycle callbacks. Those callbacks build a
 * globalThis function call as a string and post it to the game thread through
 * CocosHelper.runOnGameThread. The request-code constants route onActivityResult, and the
 * broadcast receivers registered in onCreate, onResume and setNetWorkListener are released in
 * onDestroy.
 */
package com.cocos.game;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cocos.lib.JsbBridge;
import com.games.BRA801.R;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;
import com.zing.zalo.zalosdk.oauth.ZaloSDKApplication;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import d.e.b.q.c_2;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class MAppActivity extends CocosActivity {
    /**
     * Set in onCreate and never cleared, so each static getter below throws NullPointerException
     * if it is called before the activity is created.
     */
    public static MAppActivity app;
    private IntentFilter intentFilter;
    private NetworkReceiver networkChangeReceiver;
    /**
     * The three request codes are distinct, and onActivityResult compares against them to decide
     * which JavaScript callback gets the result; 1 is also the code that isGrantExternalRW passes
     * to requestPermissions, which is answered through onRequestPermissionsResult instead.
     */
    private static final int REQUEST_CODE_SCAN_ONE = 3;
    private static final int REQUEST_CODE = 1;
    private static final int RESULT_LOAD_IMAGE = 2;
    public static ClipboardManager _clipboardManager;
    /**
     * Written in onActivityResult and read later on the game thread when the posted runnable runs,
     * so the script gets the path of the latest pick.
     */
    private String mPicturePath = "";
    /**
     * Null until AliOssInit runs; UploadOssPic and DownloadOssPic dereference it without a check.
     */
    private OssService mService;

    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";

    private PowerReceiver receiver = null;
    OrientationReceiver mOrientationReciver;

    // 使用系统默认的证书校验初始化默认 TLS 上下文
    public static void handleSSLHandshake() {
        // init(null, null, ...) selects the platform's default key and trust managers. The factory
        // becomes the process-wide default for every later HttpsURLConnection, and if any step
        // throws, the previous default stays in place.
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception ignored) {
        }
    }

    // 转义后再拼入 JS 字符串字面量
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again; for example, a"b\c becomes a\"b\\c, which stays one string literal when
        // wrapped in double quotes.
        return value.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * Like the getters that follow, reads a string resource through the static app instance, so
     * the value comes from the build's resources and not from any runtime state.
     */
    public static String GetAppID() {
        return app.getString(R.string.appId);
    }

    public static String GetChannelId() {
        return app.getString(R.string.channelId);
    }
    public static String GetInitCdnLink() {
        return app.getString(R.string.init_cdn_link);
    }
    public static String GetLocalLanguage() {
        return app.getString(R.string.localLanguage);
    }
    public static String GetPublishType() {
        return app.getString(R.string.publish_type);
    }
    public static String getNativeVer() {
        return app.getString(R.string.sdkVer);
    }
    public static String GetLineChannelId() {
        return app.getString(R.string.lineChannelId);
    }
    /**
     * Returns the resource id of the launcher icon, not the image itself.
     */
    public static int getIclauncher() {
        return R.mipmap.ic_launcher;
    }
    public static void appInit(String code) {
    }

    public static void addScriptEvent() {
        // Registers one callback for every event the script sends through JsbBridge; onCreate
        // calls this only when the activity is the task root.
        JsbBridge.setCallback((eventName, data) -> {
            Log.i("js", "logEvent1");
            // Only "AppFlyerEvent" is handled, and the same data goes to both attribution helpers;
            // any other event name is logged and ignored.
            switch (eventName) {
                case "AppFlyerEvent":
                    CocosAppsFlyerLib.eventCome(app, data);
                    CocosAdJustLib.eventCome(app, data);
                    break;
            }
        });
    }

    public static void ScanQRCode() {
        ScanUtil.startScan(app, REQUEST_CODE_SCAN_ONE, null);
    }

    public static void SelectPicFromGallery() {
        // When the check returns -1 a permission prompt is opened, but the picker below is started
        // right away without waiting for the user's answer.
        if (JavaToolClass.checkPermissions(1) == -1) {
            JavaToolClass.openPermission("1");
        }
        // The pick result returns to onActivityResult under RESULT_LOAD_IMAGE.
        Intent i = new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        app.startActivityForResult(i, RESULT_LOAD_IMAGE);
    }

    public static void UploadOssPic(String ossId, String picturePath) {
        Log.i("js", "UploadOssPic:" + ossId);
        Log.i("js", "pic turePath:" + picturePath);
        // Requires a prior AliOssInit call; otherwise mService is null and this throws
        // NullPointerException.
        app.mService.asyncPutImage(ossId, picturePath);
    }

    public static void DownloadOssPic(String ossId, String picturePath) {
        Log.i("js", "DownloadOssPic:" + ossId);
        Log.i("js", "DownloadOssPic:" + picturePath);
        app.mService.asyncGetImage(ossId, picturePath);
    }

    public OssService initOSS(String accessKeyId, String accessKeySecret, String securityToken, String endpoint, String bucket) {
        // Uses temporary STS credentials, so every call builds a new client with the token it is
        // given.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        OSSClient oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider);
        Log.i("js", "credentialProvider" + credentialProvider);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        OSSLog.enableLog();//EnableDebugLog

        // The returned service wraps the client and bucket; AliOssInit stores it, replacing any
        // earlier service.
        return new OssService(oss, bucket);
    }

    public static void AliOssInit(String AccessKeyId, String AccessKeySecret, String SecurityToken, String endpoint, String bucket) {
        Log.i("js", "AccessKeyId" + AccessKeyId);
        // Each call replaces the shared service, so later uploads and downloads use the newest
        // credentials.
        app.mService = app.initOSS(AccessKeyId, AccessKeySecret, SecurityToken, endpoint, bucket);
    }

    public static String GetOpenQSu() {
        Log.i("js", "GetOpenQSu" + app.getString(R.string.openQsu));
        return app.getString(R.string.openQsu);
    }

    public static String GetInivitUid() {
        Log.i("js", "GetInivitUid:" + app.getString(R.string.inviteUid));
        return app.getString(R.string.inviteUid);
    }

    public static String GetFeedbackLink() {
        return app.getString(R.string.feedback_link);
    }

    public static String GetOfficialLink() {
        return app.getString(R.string.official_link);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //防锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The shared references are assigned before any helper or SDK call below, because those
        // helpers read the activity from their own static app fields.
        app = this;
        JavaToolClass.app = app;
        ThirdSDK.app = app;
        JavaUtils.app=app;
        CocosAppsFlyerLib.app = app;
        mZaloSDK.app = app;
        CocosAdJustLib.app = app;
        // The wrap call runs before mZaloSDK.initLister further down.
        ZaloSDKApplication.wrap(getApplication());
        ThirdSDK.getGoogleFCMToken();
        ThirdSDK.cardId = app.getString(R.string.QsuCard);
        ThirdSDK.QsuSourceID = app.getString(R.string.QsuSourceID);
        ThirdSDK.addFBCallBackManager();
        PowerReceiver.app = app;

        isNotificationEnabled(app);

        JavaToolClass.getWindowInsets();
        handleSSLHandshake();
        _clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        CocosAppsFlyerLib.addAppsDeepLinkListener();
        CocosAppsFlyerLib.startAppsFlyerLib();
        CocosAdJustLib.startAdJustLib();
        AppsFlyerLib.getInstance().init(app.getString(R.string.appsFlyerDevKey), null, this);
        AppsFlyerLib.getInstance().setMinTimeBetweenSessions(0);
        mZaloSDK.initLister();

        // 如果这不是任务的根，则不执行后续操作
        if (!isTaskRoot()) {
            return;
        }

        // The steps from here on run only for the task root, so mOrientationReciver stays null in
        // any other instance.
        addScriptEvent();
        isGrantExternalRW(this);
        requestIgnoreBatteryOptimizations();
        JavaToolClass.getNotchHeight();

        OrientationReceiver.activity = this;
        // Listens for configuration changes through a broadcast as well as through the
        // onConfigurationChanged override below.
        IntentFilter intent = new IntentFilter();
        intent.addAction("android.intent.action.CONFIGURATION_CHANGED");
        mOrientationReciver = new OrientationReceiver();
        registerReceiver(mOrientationReciver, intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with Adjust.onPause in onPause so the SDK sees each foreground and background
        // transition.
        Adjust.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);//当外部电源连接时广播的动作
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);//当断开外部电源时广播的动作
        // Registered on the first resume only; it stays until onDestroy unregisters it.
        if (receiver == null) {
            receiver = new PowerReceiver();
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only setNetWorkListener assigns networkChangeReceiver, and only the task root assigns
        // mOrientationReciver, so the null checks skip a receiver that was never registered.
        if (networkChangeReceiver != null) unregisterReceiver(networkChangeReceiver);
        if (mOrientationReciver != null) unregisterReceiver(mOrientationReciver);

        // receiver is set on the first onResume and kept until here.
        unregisterReceiver(receiver);
        if (!isTaskRoot()) {
            return;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Runnable callOrientation = null;
        // Any value other than landscape, including portrait and undefined, makes the script's
        // portrait() run.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("js", "onConfigurationChanged 1");
            callOrientation = new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString("globalThis.landscape()");
                }
            };
        } else {
            Log.i("js", "onConfigurationChanged 2");
            callOrientation = new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString("globalThis.portrait()");
                }
            };
        }
        // The script engine runs on the game thread, so evalString is posted there instead of
        // being called from this UI callback.
        CocosHelper.runOnGameThread(callOrientation);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.i("js", "onActivityResult:" + requestCode);
        // Every result goes to both SDK handlers first, whatever its request or result code, so
        // they can pick out their own requests.
        ZaloSDK.Instance.onActivityResult(this, requestCode, resultCode, intent);
        ThirdSDK.callbackManager.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results and results with no data intent skip all of the script callbacks
        // below.
        if (resultCode != RESULT_CANCELED && intent != null) {
            if (requestCode == REQUEST_CODE) {
                // LoginResult is received as an intent.
                d.e.b.q.d_2 result = c_2.c(intent);
                Runnable callLineTokenCallBack = null;
                // Every outcome other than SUCCESS goes to the same failure string, so the script
                // tells them apart by the status text before the pipe.
                switch (result.c()) {
                    case SUCCESS:
                        String lineUserId = result.b().a().b();
                        Log.i("js", "line SUCCESS:" + lineUserId);
                        // The string sent to the script is the status, a pipe, then the user id,
                        // such as "<status>|<userId>"; lineTokenCallBack splits on that pipe.
                        String tokenInfo = result.c() + "|" + lineUserId;

                        callLineTokenCallBack = new Runnable() {
                            @Override
                            public void run() {
                                CocosJavascriptJavaBridge.evalString("globalThis.lineTokenCallBack(\"" + tokenInfo + "\")");
                            }
                        };

                        break;
                    default:
                        Log.e("js", "Login FAILED!");
                        Log.e("js", result.a().toString());
                        // The failure payload keeps the same "status|text" shape as the success
                        // payload.
                        String errorMessage = result.c() + "|login FAILED";

                        callLineTokenCallBack = new Runnable() {
                            @Override
                            public void run() {
                                CocosJavascriptJavaBridge.evalString("globalThis.lineTokenCallBack(\"" + errorMessage + "\")");
                            }
                        };

                        break;
                }
                CocosHelper.runOnGameThread(callLineTokenCallBack);
            }
            if (requestCode == REQUEST_CODE_SCAN_ONE) {
                //导入图片扫描返回结果
                final HmsScan scanResult = intent.getParcelableExtra("SCAN_RESULT");
                if (scanResult != null) {
                    Log.i("js", "qrshowResult!!!:" + scanResult.showResult);
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            // The scanned text is escaped because it can hold quotes or newlines
                            // that would otherwise end the JS string literal.
                            CocosJavascriptJavaBridge.evalString("globalThis.getQRCode(\"" + escapeJsString(scanResult.showResult) + "\")");
                        }
                    });
                }
            }
            if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != intent) {
                Uri selectedImage = intent.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // Asks the media provider for the DATA column, which holds the file path of the
                // chosen image.
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                boolean found = cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // A pick with no row or no DATA column gives the script an empty path.
                mPicturePath = found && columnIndex >= 0 ? cursor.getString(columnIndex) : "";
                Log.i("js", "PickPicture:" + mPicturePath);
                cursor.close();
                // The runnable reads mPicturePath when it runs, not when it is posted.
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString(String.format("globalThis.getOnePicFromGallery(\"%s\")", escapeJsString(mPicturePath)));
                    }
                });

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts true, so an empty grantResults array, which Android can deliver when the request
        // is interrupted, is reported as granted.
        boolean granted = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }

        Runnable callPermissions = null;

        if (granted) {
            // For example, request code 1 with every permission granted runs
            // globalThis.onRequestPermissionsResult("1|1"); a denial produces "1|2".
            String result = String.format("globalThis.onRequestPermissionsResult(\"%s|1\")", "" + requestCode);
            Log.i("JS onRequest", result);
            callPermissions = new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString(result);
                }
            };
        } else {
            String result = String.format("globalThis.onRequestPermissionsResult(\"%s|2\")", "" + requestCode);
            Log.i("JS onRequest", result);
            callPermissions = new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString(result);
                }
            };
        }
        CocosHelper.runOnGameThread(callPermissions);

    }

    public static boolean isGrantExternalRW(Activity activity) {
        String[] PERMISSIONS_STORAGE = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission-group.STORAGE"
        };

        String[] PERMISSIONS_STORAGE_123 = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_NOTIFICATION_POLICY"
        };

        // Below API 23, permissions are granted at install time, so the method reports true
        // without prompting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(
                    "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                Log.i("js", "isGrantExternalRW 3333");
                activity.requestPermissions(PERMISSIONS_STORAGE_123, 1);
            } else if (activity.checkSelfPermission(
                    "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(PERMISSIONS_STORAGE, 1);
            }
            // Returns false on API 23 and above even when the permission is already granted, so
            // callers cannot read the return value as a grant status.
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.i("js", "?>>>>>>>onWindowFocusChanged");
        // The flags are applied again each time focus returns, so the bars are hidden again after
        // a dialog or a system prompt has held focus.
        if (hasFocus) {
            //增加沉浸式导航栏
            Log.i("js", "?>>>>>>>onWindowFocusChanged2");
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
    public void requestIgnoreBatteryOptimizations() {
        try {
            // Opens the system prompt asking to exempt this package from battery optimisation; if
            // no activity handles the intent, the exception is printed and startup continues.
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public void setNetWorkListener() {
        intentFilter = new IntentFilter();
        // The stored receiver reference lets onDestroy unregister it; it is null if this method
        // was never called.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkChangeReceiver = new NetworkReceiver();
        registerReceiver(networkChangeReceiver, intentFilter);
    }

    /**
     * 通过反射检查应用的通知权限是否开启
     */
    public static boolean isNotificationEnabled(Context context) {
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass;

        try {
            // The check is done through reflection because it calls checkOpNoThrow and reads the
            // OP_POST_NOTIFICATION constant by name, not through direct calls.
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            // The field is static, so the object passed to get is ignored and the op code integer
            // is returned.
            int value = (int) opPostNotificationValue.get(Integer.class);

            // checkOpNoThrow returns a mode for this uid and package rather than throwing; only
            // MODE_ALLOWED counts as enabled.
            return (int) (checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg)) == AppOpsManager.MODE_ALLOWED;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Reached when one of the caught reflection exceptions occurs, so a failed lookup reads as
        // notifications disabled.
        return false;
    }


}
