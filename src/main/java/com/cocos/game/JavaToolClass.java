/*
 * Static helpers that act for the game on the Android activity held in app, and most results come
 * back as small strings or ints. The helpers cover runtime permissions, screen cutout and
 * status-bar sizes, SIM, network and battery state, the clipboard, image saving and QR codes,
 * downloads and unzipping, restart and process exit. Download and unzip results flow back by
 * evaluating globalThis functions through CocosJavascriptJavaBridge on the game thread. Shared
 * state is limited to app, the insets value safeHeight, the full-screen cache and the connection
 * fields used by isNetOnline. app must be set before any call, and getWindowInsets must run before
 * getXiaoMiNotchHeight for its value on API 28 and above.
 */
package com.cocos.game;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.games.BRA801.R;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScanBase;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class JavaToolClass {


    /**
     * The activity that every helper here uses for context, resources and system services; almost
     * every method dereferences it, so it must be assigned before the first call.
     */
    public static MAppActivity app;
    //权限数组
    private static String[] PERMISSIONS1={
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Requested as a group for type 2, although openPermission only checks WRITE_CONTACTS before
     * asking.
     */
    private static String[] PERMISSIONS2={//写入通讯录
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_CONTACTS,
            "android.permission-group.STORAGE"
    };

    private static String[] PERMISSIONS3={//录音
            Manifest.permission.RECORD_AUDIO,
    };
    private static String[] PERMISSIONS4={//网络
            Manifest.permission.INTERNET,
    };

    private static String[] PERMISSIONS5={//Permission to read phone state
            Manifest.permission.READ_PHONE_STATE,
    };
    /**
     * Requested for type 6, the only type that openPermission asks for without checking first.
     */
    private static String[] PERMISSIONS6={//存取
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    /**
     * Maps a numeric type string to a permission array and asks for it when the key permission is
     * missing; the request code passed is the type number itself, so "3" asks for PERMISSIONS3
     * with code 3.
     */
    public static void openPermission(String str){
        // A non-numeric string throws NumberFormatException here and the exception reaches the
        // caller; types outside 1–6 match no case and do nothing.
        int data=Integer.parseInt(str);
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        Log.i("js openPermission_1",""+currentapiVersion);
        Log.i("js openPermission_2",""+android.os.Build.VERSION_CODES.M);
        // Below API 23 permissions are granted at install time, so no request is made.
        if (currentapiVersion>=android.os.Build.VERSION_CODES.M) {//判读手机版本
            Log.i("js openPermission_3",str);
            switch (data){
                case 1://读取存储卡
                    // Only one representative permission is checked; if it is granted, the rest of
                    // the array is not requested again.
                    if(ContextCompat.checkSelfPermission(app, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED){
                        //请求进行授权
                        ActivityCompat.requestPermissions(app, PERMISSIONS1,
                                data);
                    }
                    break;
                case 2://写入通讯录
                    if(ContextCompat.checkSelfPermission(app, Manifest.permission.WRITE_CONTACTS)
                            != PackageManager.PERMISSION_GRANTED){
                        //请求进行授权
                        ActivityCompat.requestPermissions(app, PERMISSIONS2,
                                data);
                    }
                    break;
                case 3://录音
                    if(ContextCompat.checkSelfPermission(app, Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED){
                        //请求进行授权
                        ActivityCompat.requestPermissions(app, PERMISSIONS3,
                                data);
                    }
                    break;
                case 4://网络连接
                    if(ContextCompat.checkSelfPermission(app, Manifest.permission.INTERNET)
                            != PackageManager.PERMISSION_GRANTED){
                        //请求进行授权
                        ActivityCompat.requestPermissions(app, PERMISSIONS4,
                                data);
                    }
                    break;
                case 5://读取设备内信息
                    if(ContextCompat.checkSelfPermission(app, Manifest.permission.READ_PHONE_STATE)
                            != PackageManager.PERMISSION_GRANTED){
                        //请求进行授权
                        Log.i("js openPermission_4",str);
                        ActivityCompat.requestPermissions(app, PERMISSIONS5,
                                data);
                    }
                    break;
                case 6://读取设备内信息及存储
                    ActivityCompat.requestPermissions(app, PERMISSIONS6,
                            data);
                    break;
            }
        }
    }

    //通过权限名查看权限有没有开启
    public static int  checkPermissionsByName(String content){
        // Returns 1 when the named permission is granted, 0 when it is not, and -1 below API 23,
        // where no runtime check exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//判读手机版本
            if(ContextCompat.checkSelfPermission(app, content)
                    != PackageManager.PERMISSION_GRANTED){
                //没有开启权限
                return 0;
            }
            return 1;
        }
        return -1;
    }
    //通过类型  查看对应的权限有没有开启
    public static int checkPermissions(int data){
        // Returns 1 only when the permission for types 1–4 is granted; every other case, including
        // types 5 and 6 and old API levels, gives -1.
        Log.i("js checkPermissions_1",""+data);
        // The result starts as granted, so it changes only when a check fails or the type is
        // unknown.
        int ishava=1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//判读手机版本
            switch (data){
                case 1://读取存储卡
                    if(ContextCompat.checkSelfPermission(app, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED){
                        //没有开启权限
                        ishava=-1;
                    }
                    break;
                case 2://写入通讯录
                    if(ContextCompat.checkSelfPermission(app, Manifest.permission.WRITE_CONTACTS)
                            != PackageManager.PERMISSION_GRANTED){
                        //没有开启权限
                        ishava=-1;
                    }
                    break;
                case 3://录音
                    if(ContextCompat.checkSelfPermission(app, Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED){
                        //没有开启权限
                        ishava=-1;
                    }
                    break;
                case 4://网络
                    if(ContextCompat.checkSelfPermission(app, Manifest.permission.INTERNET)
                            != PackageManager.PERMISSION_GRANTED){
                        //没有开权限
                        ishava=-1;
                    }
                    break;
                // Unknown types report -1 although nothing was checked, so callers that answer -1
                // by requesting will still ask.
                default:
                    ishava=-1;
                    break;
            }
        }else{
            // Below API 23 the result is also -1, even though permissions there are already
            // granted at install.
            ishava=-1;
        }
        Log.i("js checkPermissions_2",""+ishava);
        return ishava;
    }

    //常亮
    public static final int VIVO_NOTCH = 0x00000020;//是否有刘海
    public static final int VIVO_FILLET = 0x00000008;//是否有圆角

    /**
     * Reflectively asks android.util.FtFeature whether the VIVO_NOTCH feature is supported; on yes
     * the height is 27 dp, otherwise 0, and both pass through dip2px.
     */
    public static int getVivoNotchHeight() {
        int notchHeight = 0;
        try {
            ClassLoader classLoader =  app.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class ftFeature = classLoader.loadClass("android.util.FtFeature");
            @SuppressWarnings("unchecked")
            Method method = ftFeature.getMethod("isFeatureSupport",int.class);
            // isFeatureSupport is called as a static method, so the class object passed as
            // receiver is ignored.
            boolean isFlag = (boolean) method.invoke(ftFeature,VIVO_NOTCH);
            if (isFlag) notchHeight = 27;
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtVivo Exception");
        }finally {
            // The return inside finally runs on every path, so any exception ends with dip2px(0),
            // which is 0.
            return dip2px(notchHeight);
        }
    }
    /**
     * dp转换成px
     *
     * @param dpValue dp
     * @return px
     */
    public static int dip2px(int dpValue) {
        // Rounds to the nearest pixel by adding 0.5 before truncation; for example, 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px.
        final float scale = app.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * dp转换成px
     */
    public static int dpToPx(int dpValue) {
        // Uses the same formula as dip2px, so both always agree.
        final float scale = app.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }



    /**
     * Left safe inset in pixels, written by the insets listener and read by getXiaoMiNotchHeight;
     * it stays 0 until a cutout with a non-zero inset is reported.
     */
    static int safeHeight=0;

    //监听窗口安全区域，记录刘海的左侧安全边距
    public static void getWindowInsets() {
        // Installs a listener on the decor view on API 28 and above; nothing happens earlier, and
        // the value only arrives when the system next applies insets.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.P) {
            app.getWindow()
                    .getDecorView()
                    .setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    if (insets != null) {
                        DisplayCutout displayCutout = insets
                                .getDisplayCutout();
                        if (null != displayCutout) {
                            // Reads the left safe inset, suited to a cutout on the side in
                            // landscape; the top inset is only logged.
                            int top=displayCutout.getSafeInsetLeft();
                            Log.i("js","getXiaoMiNotchHeight6 top2:"+displayCutout.getSafeInsetTop() );
                            Log.i("js","getXiaoMiNotchHeight6 top:"+top );
                            // Only the first non-zero inset is kept, so later rotations or inset
                            // changes never replace it.
                            if (safeHeight==0) {
                                safeHeight=top;
                            }
                        }
                    }
                    // The insets go back unchanged, so the view's normal inset handling still
                    // receives them.
                    return insets;
                }
            });
        }
    }

    /**
     * Reads the ro.miui.notch system property through the hidden SystemProperties class; when it
     * is 1 the status-bar height is used, and on API 28 and above safeHeight replaces that result.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int getXiaoMiNotchHeight() {

        int pixel=0;

        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            Method getInt = SystemProperties.getMethod("getInt", String.class, int.class);
            // The default of 0 means the property is treated as absent and no cutout is assumed.
            int hasNotch = (int) (getInt.invoke(SystemProperties, "ro.miui.notch", 0));
            if (hasNotch == 1){
                pixel = getStatusBarHeight(app);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A reflection failure returns 0 at once, skipping the safeHeight override below.
            return 0;
        }
        // On API 28 and above this discards the property-based value, even when safeHeight is
        // still 0 because getWindowInsets has not run or has not fired yet.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.P) {
            pixel=safeHeight;
        }
        Log.i("js","getXiaoMiNotchHeight:"+pixel );
        return pixel;
    }
    /**
     *获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // Stays 0 when any reflective step fails, and the exception is only printed.
        int result = 0;
        try {
            // Reads the resource id of status_bar_height from the internal dimen class, then
            // resolves it to pixels for the given context.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("js","getStatusBarHeight:"+result );
        return result;
    }
    //按厂商获取刘海屏高度
    public static String getNotchHeight() {
        // Chooses a vendor-specific helper by comparing Build.MANUFACTURER, ignoring case, against
        // fixed names; every result is in pixels and is returned as a decimal string.
        int notchheight=0;
        String manufacturer =Build.MANUFACTURER;
        Log.i("js","manufacturer:"+manufacturer );
        if (manufacturer.equalsIgnoreCase("HUAWEI")){
            notchheight=getHuaWeiNotchHeight();//华为
        }else{
            if (manufacturer.equalsIgnoreCase("xiaomi")||manufacturer.equalsIgnoreCase("Xiaomi")){
                notchheight=getXiaoMiNotchHeight();//小米
            }else{
                if (manufacturer.equalsIgnoreCase("oppo")||manufacturer.equalsIgnoreCase("realme")){
                    notchheight=getOppoNotchHeight();//oppo
                }else{
                    if (manufacturer.equalsIgnoreCase("vivo")) {
                        notchheight=getVivoNotchHeight();//vivo
                    }else{
                        if (manufacturer.equalsIgnoreCase("samsung")) {
                            notchheight=getSamsungNotchHeight();//三星
                        }else{
                            // Makers that match none of the names fall back to the status-bar
                            // height read by reflection.
                            notchheight=getStatusBarHeight(app);//默认
                        }
                    }
                }
            }
        }
        Log.i("js","getNotchHeight:"+notchheight );
        return ""+notchheight;
    }

    /**
     * Cache for isAllScreenDevice; volatile makes a value written on one thread visible on others.
     */
    private static volatile String mIsAllScreenDevice;
    private static volatile boolean mHasCheckAllScreen;
    //屏幕长宽比不小于1.97时视为全面屏，结果只计算一次
    public static String isAllScreenDevice() {
        // After the first call the cached "0" or "1" comes back without measuring again.
        if (mHasCheckAllScreen) {
            return mIsAllScreenDevice;
        }
        // The flag and the "0" default are set before measuring, so an early return or a null
        // WindowManager leaves "0" cached for good.
        mHasCheckAllScreen = true;
        mIsAllScreenDevice = "0";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return "0";
        }
        final WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            final Display display = wm.getDefaultDisplay();
            final Point point = new Point();
            // getRealSize includes the system bars, so the ratio uses the whole panel and not the
            // area left for the app.
            display.getRealSize(point);
            final float max = Math.max(point.x, point.y);
            final float min = Math.min(point.x, point.y);
            // For example, 1080×2340 gives 2340/1080 ≈ 2.17, which is at least 1.97, so "1";
            // 1080×1920 gives about 1.78, so "0".
            if ((max / min) >= 1.97f) {
                mIsAllScreenDevice = "1";
            }
        }
        return mIsAllScreenDevice;
    }

    /**
     * Reflectively calls getNotchSize and returns element 1 of the int array it gives; any failure
     * keeps the {0, 0} default, so the result is 0.
     */
    public static int getHuaWeiNotchHeight() {
        int[] ret = new int[]{0, 0};
        String msg="getNotchSize huawei Exception";
        getStatusBarHeight(app);
        try {
            ClassLoader cl = app.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            msg="getNotchSize huawei ClassNotFoundException";
            Log.e("test", msg);
        } catch (NoSuchMethodException e) {
            msg="getNotchSize huawei NoSuchMethodException";
            Log.e("test", msg);
        } catch (Exception e) {
            Log.e("test", msg);
        }
        // Index 1 is read as the cutout height in pixels; index 0 is ignored.
        int height = ret[1];// 刘海的高度
        Log.i("js","js getNavigationBarHeight: "+height );
        return height;
    }
    /**
     * 获取OPPO刘海屏高度（取状态栏高度）
     */
    public static int getOppoNotchHeight() {
        // Looks up the platform dimen status_bar_height by name and returns it in pixels, or 0
        // when the id is not found or lookup throws.
        try {
            Resources resources =app.getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = 0;
            if (resourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId);
            }
            return statusBarHeight;
        } catch (Exception e) {
            Log.e("test", "getNotchSize xiaomi Exception");
        }
        return 0;
    }
    /**
     * 获取三星刘海屏高度
     */
    public static int getSamsungNotchHeight() {
        // Only on devices whose maker matches does it read the platform string
        // config_mainBuiltInDisplayCutout; a non-empty string means a cutout.
        boolean result=false;
        // On other makers result stays false, so 0 is returned without touching resources.
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            try {
                Resources resources = app.getResources();
                int mNotchConfigResId = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
                String mNotchConfig=null;
                if (mNotchConfigResId > 0) {
                    mNotchConfig = resources.getString(mNotchConfigResId);
                }
                // A missing resource id leaves the config null, which counts the same as an empty
                // string.
                if (mNotchConfig == null || TextUtils.isEmpty(mNotchConfig)) {
                    result= false;
                }else{
                    result= true;
                }
            }catch (Exception e){
                e.printStackTrace();
                result= false;
            }
        }
        // The result is a fixed 82 when a cutout is configured; it is not passed through dip2px,
        // unlike the helper that returns dp.
        if (result) {
            return 82;
        }else{
            return 0;
        }
    }
    /**
     * 获取状态栏高度（status_bar_height）
     */
    public static String getNavigationBarHeight() {
        // Returns the platform status_bar_height dimen in pixels as a string, and "0" when the
        // resource id is not found.
        Resources resources =app.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        Log.i("js","js getNavigationBarHeight: "+statusBarHeight );
        return ""+statusBarHeight;
    }

    /**
     * 返回自己号码
     */
    public static String getMyNumber() {
        // Returns "" when there is no usable SIM or the read throws, "NOT_PERMISSINO" without
        // READ_PHONE_STATE, and otherwise the value from getLine1Number.
        String mTelephony="";
        TelephonyManager tm = (TelephonyManager )app.getSystemService(Context.TELEPHONY_SERVICE);
        String s= readSIMCard();
        // readSIMCard answers "0" for absent or unknown SIM state, and that case returns before
        // any permission check.
        if (s.equals("0")) {//判断有卡没卡
            return "";
        }
        // The check happens here instead of relying on the exception, so callers get a distinct
        // marker for a missing permission.
        int hasPermission = ContextCompat.checkSelfPermission(app, android.Manifest.permission.READ_PHONE_STATE);//判断权限
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {//已经打开权限了
            try {
                Log.i("JS getMyNumber","222222");
                mTelephony=tm.getLine1Number();
            }catch (Exception e){
                Log.i("JS err",""+e.toString() );
            }
        } else {//没有权限
            mTelephony="NOT_PERMISSINO";
        }
        Log.i("JS getMyNumber3",""+mTelephony);
        return mTelephony;
    }
    /**
     * 返回服务提供升 名字
     */
    public static String getSimOperatorName() {
        // Follows the same flow as getMyNumber: "" for no SIM or an exception, "NOT_PERMISSINO"
        // without permission, and the operator name otherwise.
        String mTelephony="";
        TelephonyManager tm = (TelephonyManager )app.getSystemService(Context.TELEPHONY_SERVICE);
        String s= readSIMCard();
        if (s.equals("0")) {//判断有卡没卡
            return "";
        }
        int hasPermission = ContextCompat.checkSelfPermission(app, android.Manifest.permission.READ_PHONE_STATE);//判断权限
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {//已经打开权限了
            try {
                mTelephony=tm.getSimOperatorName();
            }catch (Exception e){
                Log.i("JS err",""+e.toString() );
            }
        } else {//没有权限
            mTelephony="NOT_PERMISSINO";
        }
        Log.i("JS operatorName",""+mTelephony);
        return mTelephony;
    }


    /**
     * 读取是否有卡
     */
    public static String readSIMCard(){
        // Maps SIM state to "0" for absent or unknown and "1" for every other state, so locked or
        // not-ready cards count as present.
        String mCard="";
        TelephonyManager tm = (TelephonyManager )app.getSystemService(Context.TELEPHONY_SERVICE);
        switch(tm.getSimState()){
            case TelephonyManager.SIM_STATE_ABSENT:
                mCard="0";
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                mCard="0";
                break;
            default:
                mCard="1";
                break;
        }
        Log.i("JS readSIMCard：",""+mCard);
        return mCard;
    }

    //获取SIM卡国家代码
    public static String getCountryZipCode() {
        // Returns the SIM country ISO code in upper case, trimmed, for example "us" becomes "US";
        // a null code gives "".
        String CountryID="";
        TelephonyManager manager = (TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager.getSimCountryIso();
        if (operator!=null) CountryID= operator.toUpperCase().trim();
        Log.d("js","CountryID--->>>"+CountryID);
        return CountryID;
    }
    //获取外部存储跟目录
    public static String  getExternalFilesDir(){
        // "0" doubles as the failure marker that is returned when storage permission is missing.
        String dir="0";
        // When external storage is mounted the app's Pictures files directory is used; otherwise
        // the data directory.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            dir=app.getExternalFilesDir(Environment.DIRECTORY_PICTURES)+"/";
        }else{
            dir=Environment.getDataDirectory()+"/";
        }
        // The package name and "/files" are appended to either base, giving for example "<pictures
        // dir>/<package>/files".
        dir+=app.getPackageName()+"/files";
        // Permission type 1 is checked after the path is built, and when it is missing the path is
        // discarded.
        int  isOK=checkPermissions(1);
        if (isOK==-1){//-1没开，1已开启。
            openPermission("1");
            // The request is asynchronous, so this call still returns "0" and the caller must call
            // again after the user grants.
            return "0";
        }else{
            Log.i("JS getExternalFilesDir",dir+"");
        }
        return dir;
    }
    //获取app的id
    public static String getAppID() {
        // These five getters only pass through the values that MAppActivity's static methods
        // return.
        return MAppActivity.GetAppID();
    }
    public static String getChannelId() {
        return MAppActivity.GetChannelId();
    }
    public static String getInitCdnLink() {
        return MAppActivity.GetInitCdnLink();
    }
    public static String getOfficialLink() {
        return MAppActivity.GetOfficialLink();
    }
    public static String getFeedbackLink() {
        return MAppActivity.GetFeedbackLink();
    }
    /**获取Native 版本号*/
    public static String getNativeVer() {
        Log.i("js","getNativeVer()");
        return MAppActivity.getNativeVer();
    }

    /**
     * Shrinks a bitmap whose JPEG encoding at quality 100 exceeds 200 KB, keeping the aspect
     * ratio, so the compressed size lands near the limit.
     */
    private static Bitmap imageZoom(Bitmap bitMap) {

        //图片允许最大空间   单位：KB

        double maxSize =200.00;

        //将bitmap放至数组中，意在bitmap的大小（与实际读取的原文件要大）

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Quality 100 is used only to measure size; these bytes are discarded and the caller
        // chooses the final encoding.
        bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        // b.length/1024 is integer division, so the size is whole kilobytes; for example, 204 900
        // bytes count as 200 KB and are not shrunk.
        byte[] b = baos.toByteArray();

        //将字节换成KB

        double mid = b.length/1024;

        //判断bitmap占用空间是否大于允许最大空间  如果大于则压缩 小于则不压缩

        if (mid > maxSize) {

            //获取bitmap大小 是允许最大大小的多少倍

            double i = mid / maxSize;

            //开始压缩  此处用到平方根 将宽带和高度压缩掉对应的平方根倍

            bitMap = zoomImage(bitMap, bitMap.getWidth() / Math.sqrt(i),bitMap.getHeight() / Math.sqrt(i));

        }

        // For example, 800 KB gives a ratio of 4, and its square root 2 halves each side, which
        // quarters the pixel count; bitmaps within the limit come back unchanged.
        return bitMap;

    }
    /**
     * 图片按比例大小压缩方法
     *
     * @param bitMap 源图片
     * @param width 图片欲压缩成的宽度
     * @param height 图片欲压缩成的高度
     * @return 缩放后的图片
     */

    public static Bitmap zoomImage(Bitmap bitMap, double width,

                                   double height) {

        // 获取这个图片的宽和高

        float scaleWidth = bitMap.getWidth();

        // Scale factors are the target size divided by the current size, computed separately for
        // each axis.
        float scaleHeight= bitMap.getHeight();

        // 创建操作图片用的matrix对象

        Matrix matrix = new Matrix();

        // 计算宽高缩放率

        float sx = (float) width / scaleWidth;

        float sy = (float) height / scaleHeight;

        // 缩放图片动作

        matrix.postScale(sx, sy);

        // The whole source is redrawn through the matrix with filtering on; for example, 1000×500
        // asked as 500×250 uses sx = sy = 0.5.
        bitMap = Bitmap.createBitmap(bitMap, 0, 0, (int) scaleWidth, (int)scaleHeight, matrix, true);

        return bitMap;

    }


    //复制图片到app 相应的位置
    public static void copyPicToPublicPath(String oldPath,String newPath){
        // Decodes the file at oldPath and rewrites it at newPath as JPEG at quality 80, whatever
        // the source format was.
        Log.i("js","copyPicToPublicPath path:"+oldPath );
        Log.i("js","copyPicToPublicPath newPath:"+newPath );
        // The try-with-resources block closes the input stream even when decoding or saving
        // throws.
        try (FileInputStream in = new FileInputStream(oldPath)) {
            Bitmap b = BitmapFactory.decodeStream(in);
            // An undecodable file yields a null bitmap, and the NullPointerException from compress
            // is caught and logged below.
            saveAppPublicFils(b,newPath);
        }catch (Exception e){
            Log.i("JS err",""+e.toString());
        }
    }
    //图片转Base64（PNG）
    public static String imageToBase64(String path) {
        // Returns the image at path re-encoded as PNG and Base64, or "" when reading, decoding or
        // encoding fails.
        Log.i("js imageToBase64", path);
        String result;
        try (FileInputStream in = new FileInputStream(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 40 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 40, baos);
            // Base64.DEFAULT inserts line breaks into long output, so the consumer must accept
            // wrapped Base64.
            result = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        }catch (Exception e){
            Log.i("JS err",e.toString());
            result = "";
        }
        return result;
    }
    //保存图片到app 应用的公共目录
    public static void saveAppPublicFils(Bitmap bm,String path) {
        // Writes the bitmap as JPEG at quality 80 to path, whatever extension the name has; IO
        // errors are logged and not reported to the caller.
        File f = new File("",path);
        Log.i("js saveAppPublicFils:", f.getAbsolutePath());
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));

            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            Log.e("js", e.toString());
            e.printStackTrace();
        }
    }
    //保存图片到app 私有目录下的Pictures
    public static void saveAppPrivateFils(Bitmap bm,String path) {
        // Writes under the Pictures folder in the app's private files directory; if that folder
        // does not exist, FileOutputStream fails and the IOException is only logged.
        File f = new File(app.getFilesDir().getPath() + "/Pictures/", path);
        Log.i("js", f.getAbsolutePath());
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));

            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);

            bos.flush();
            bos.close();
        } catch (IOException e) {
            Log.e("js", e.toString());
            e.printStackTrace();
        }
    }
    /**
     * Re-encodes an existing image in place as JPEG, inserts it into MediaStore with the title
     * "QRCode", then asks the media scanner to index the stored copy.
     */
    public static void saveGamePicToGallery(String path) {
        try {
            Log.i("js", "path:" + path);
            File file=new File(path);
            if (file.exists()) {
                Bitmap oldBitMap = BitmapFactory.decodeFile(path);
                // The source file is overwritten with the re-encoded JPEG, using the bitmap
                // decoded just before.
                FileOutputStream fos = new FileOutputStream(file);

                oldBitMap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
                fos.close();
                // insertImage stores a separate copy and returns its content Uri as a string.
                String uri= MediaStore.Images.Media.insertImage(app.getContentResolver(),oldBitMap,"QRCode",null);
                // That Uri is turned into a file path so the scanner broadcast can name a file;
                // any failure in the chain lands in the catch below.
                File linkFile=new File(getRealPathFromURI(Uri.parse(uri),app));
                updatePhotoMedia(linkFile,app);
            }else{
                Log.i("js", "no pic in :" + path );
            }
        }catch (Exception e){
            Log.e("js", "error Path:" + path + "," + e.toString());

        }

    }

    //Uri转路径
    private static String getRealPathFromURI(Uri contentUri,Context context) {
        // Resolves a MediaStore content Uri to a file path by reading the DATA column of the first
        // row.
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // Assumes the query returns a row; a null cursor or an empty result throws, and that is
        // caught in saveGamePicToGallery.
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    //生成图片的媒体库信息
    public static ContentValues getImageContentValues(File file, long time) {
        // Builds MediaStore column values for a JPEG file, with title and display name both taken
        // from the file name.
        ContentValues values = new ContentValues();
        values.put("title", file.getName());
        values.put("_display_name", file.getName());
        values.put("mime_type", "image/jpeg");
        // The same time value fills datetaken, date_modified and date_added, so all three stay in
        // step.
        values.put("datetaken", time);
        values.put("date_modified", time);
        values.put("date_added", time);
        values.put("orientation", 0);
        values.put("_data", file.getAbsolutePath());
        values.put("_size", file.length());
        return values;
    }

    private static void updatePhotoMedia(File file, Context context) {
        // Sends the media-scanner broadcast for one file so a gallery can index it.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }
    //保存图片到系统目录
    public static String savePictureToAlbum(String path) {
        // Returns "0" after starting a storage permission request when type 1 is not granted, and
        // "1" once the scan broadcast for path has been sent.
        int  isOK=checkPermissions(1);
        if (isOK==-1){//-1没开，1已开启。
            openPermission("1");
            return "0";
        }else{
            //保存图片到系统相册
            //发送广播
            app.sendBroadcast( new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));

            // "1" only means the broadcast went out; whether the file exists is never checked.
            return "1";
        }

    }
    //复制文本到系统粘贴板
    public static void   copyTextToClipboard1(String ls){
        // 获取系统剪贴板
        Log.i("copyTextToClipboard1",""+ls);
        // Puts the text on the system clipboard as plain text with the label "data", replacing the
        // current primary clip.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
        ClipData clip = ClipData.newPlainText("data", ls);
        //复制数据到剪贴板
        clipboard.setPrimaryClip(clip);
    }

    //获取剪切板内容
    public static String getClipBoardContents(){
        // Returns "" when the shared manager is null, the clip is empty or any step throws.
        String strContents = "";
        try{
            //判断剪切板是否有内容
            if(MAppActivity._clipboardManager!=null){
                // Uses the ClipboardManager held by MAppActivity rather than fetching the service,
                // so it returns nothing until that field is set.
                ClipData clipData = MAppActivity._clipboardManager.getPrimaryClip();
                if (clipData != null&& clipData.getItemCount()>0) {
                    ClipData.Item item = clipData.getItemAt(0);
                    if (item != null) {
                        // coerceToText also turns URI or intent items into text, so non-text clips
                        // still yield a string.
                        CharSequence temp = item.coerceToText(app);
                        if (temp != null) {
                            strContents = temp.toString();
                        }
                    }
                }
            }
        }catch(Exception e){
            Log.e("js",e.toString());
        }
        return strContents;
    }


    /**
     * Makes up to two HTTP requests; a response code of exactly 200 means online, and any other
     * code ends the loop at once with false.
     */
    public static boolean isNetOnline() {
        boolean isflag = true;
        int counts = 0;
        while (counts < 2) {
            try {
                // Only an exception leads to a retry; after two thrown attempts the result is
                // false.
                url = new URL("https://www.baidu.com");
                con = (HttpURLConnection) url.openConnection();
                // getResponseCode performs the request on the calling thread; on the main thread
                // Android throws instead, and that counts as a failed attempt.
                state = con.getResponseCode();
                con.disconnect();
                Log.e("FragmentNet", "isNetOnline counts: " + counts + "=state: " + state);
                isflag = state == 200;
                break;
            } catch (Exception e) {
                counts++;
                isflag = false;
                Log.e("FragmentNet", "isNetOnline URL不可用，连接第 " + counts + " 次");
            }
        }
        return isflag;
    }
    /**
     * These static fields carry the last connection and its status between calls, so concurrent
     * callers overwrite each other's values.
     */
    private static URL url = null;
    private static HttpURLConnection con = null;
    private static int state = -1;
    //获取手机系统设备信息
    public static String getSystemModel() {

        // Returns Build.MODEL unchanged.
        String models= Build.MODEL;
        Log.i("js","getsb getSystemModel :"+models);
        return models;
    }
    //获取手机系统版本号
    public static String getSystemVersion() {
        // Returns the SDK level as a decimal string, for example "33"; it also calls getmyDeviced,
        // whose result appears only in its log.
        int versions= Build.VERSION.SDK_INT;
        Log.i("js","getsb getSystemVersion :"+String.valueOf(versions));
        getmyDeviced();
        return String.valueOf(versions);
    }
    //获取电池充电状态
    public static String getBatteryStatus() {
        Log.i("js 注册 batteryBroadcast1","");
        String batteryStatus="";
        // Passing a null receiver returns the last sticky battery broadcast without registering
        // anything.
        Intent batteryBroadcast =app.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        //plugged:表示充电方式；为0时表示未充电，1--表示接入交流电，2--表示接入USB
                    // 4--表示接入无线
        int plugged = batteryBroadcast.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
      // A missing extra gives -1, which is not 0, so it also reports charging; 0 means unplugged
      // and gives "0", while 1, 2 or 4 give "1".
      boolean charging = plugged != 0;
    if (charging){
        batteryStatus="1";

    }else{
        batteryStatus="0";
    }
        Log.i("js getBatteryStatus3",""+batteryStatus);
        return batteryStatus;
    }
    /**
     * Returns the hardware address of the interface named wlan0 as upper-case hex pairs joined by
     * colons, or "" when there is none, it is null or enumeration throws.
     */
    public static String getmyDeviced(){
        String getDevicedByIp="";
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Interfaces are matched by name only, ignoring case; all others are skipped.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                // A null address ends the search with "", even if other interfaces remain.
                if (macBytes == null) {
                    return "";
                }
                StringBuilder  ress = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two hex digits and a colon; for example, the bytes 0x1A,
                    // 0x2B give "1A:2B:" before the trim.
                    ress.append(String.format("%02X:",b));
                }
                if (ress.length() > 0) {
                    // Removes the trailing colon left by the loop.
                    ress.deleteCharAt(ress.length() - 1);
                }
                Log.i("js-------resid",""+ress.toString());

                if (ress.toString()!=null){
                    getDevicedByIp=ress.toString();
                }
                return getDevicedByIp;
            }
        } catch (Exception ex) {
        }
        return getDevicedByIp;
    }
    //获取手机网络状态
    public static String getNetWorkState(){
        String  state ;
        // Returns "2" for a connected Wi-Fi network, "1" for connected mobile data, and "3" for
        // any other type, for a disconnected network or for no network.
        ConnectivityManager connectivityManager = (ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at all and falls through to "3".
        NetworkInfo message = connectivityManager.getActiveNetworkInfo();
        if (message != null) {
            if(message.isConnected()) {
                  if ( message.getType() == ConnectivityManager.TYPE_WIFI) {
                    // 判断当前网络是否是WiFi连接
                    state ="2";
                    return state;
                }else if(message.getType() == ConnectivityManager.TYPE_MOBILE){
                    // 判断当前网络是否是移动网络连接（3G/2G，数据流量）
                    state ="1";
                      return state;
                }
                Log.i("JS getNetWorkState","3");
            }
        }
        state ="3";
        return state;
    }
    //监听网络变化
    public static void setNetWorkListener() {
        // Delegates listening entirely to the activity's own setNetWorkListener.
        app.setNetWorkListener();
    }

    public static void openBtn() {
    }
    //含有超出0xFF的字符时返回UTF-8
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Returns "UTF-8" when any character is above 0xFF, and null otherwise; for example, "abc"
        // gives null and one character outside Latin-1 gives "UTF-8".
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    //生成带应用图标的二维码并保存
    public static void CreateQRCode(String content,String path){
        //用户打开SD卡权限
        int isOK=checkPermissions(1);
        // A missing storage permission triggers a request, but generation continues anyway and the
        // save may then fail and only be logged.
        if (isOK==-1){//-1没开，1已开启。
            openPermission("1");
        }
        Log.e("js","CreateQRCode: "+content+"-----"+path);
        try {
            Bitmap BigBitmap=null;
            // The app's launcher icon, whose resource id comes from MAppActivity.getIclauncher, is
            // set as the logo in the centre of the code.
            Bitmap iclauncher = BitmapFactory.decodeResource(app.getResources(),  MAppActivity.getIclauncher());

            //用华为扫码SDK生成二维码
            /*
             * bitmapMargin参数表示二维码的边框宽度
             * bitmapColor参数表示二维码的颜色
             * bitmapBackgroundColor参数表示二维码的背景颜色
             */
            HmsBuildBitmapOption options = new HmsBuildBitmapOption.Creator()
                    .setQRLogoBitmap(iclauncher)
                    .setBitmapBackgroundColor(Color.WHITE)
                    .setBitmapColor(Color.BLACK)
                    .setBitmapMargin(3)
                    .create();
            // 生成二维码
            BigBitmap=ScanUtil.buildBitmap(content, HmsScanBase.QRCODE_SCAN_TYPE, 400, 400, options);
            //保存二维码分享
            if (BigBitmap!=null) {
                // ScanUtil.buildBitmap makes a 400×400 QR code, black on white with margin 3; a
                // null result leaves nothing saved, and the file is written as JPEG.
                saveAppPublicFils(BigBitmap, path);
            }
        }catch (Exception e){
            Log.e("js", "encode: "+e.getMessage());
        }
    }



    /**
     * Same as CreateQRCode without the logo: it requests storage permission if needed, renders
     * 400×400 black on white and saves as JPEG.
     */
    public static void CreateQRCodeDelLogo(String content,String path){
        //用户打开SD卡权限
        int isOK=checkPermissions(1);
        if (isOK==-1){//-1没开，1已开启。
            openPermission("1");
        }
        Log.e("js","CreateQRCode: "+content+"-----"+path);
        try {
            //用华为扫码SDK生成二维码
            /*
             * bitmapMargin参数表示二维码的边框宽度
             * bitmapColor参数表示二维码的颜色
             * bitmapBackgroundColor参数表示二维码的背景颜色
             */
            HmsBuildBitmapOption options = new HmsBuildBitmapOption.Creator()
                    .setBitmapBackgroundColor(Color.WHITE)
                    .setBitmapColor(Color.BLACK)
                    .setBitmapMargin(3)
                    .create();
            // 生成二维码
            Bitmap BigBitmap=ScanUtil.buildBitmap(content, HmsScanBase.QRCODE_SCAN_TYPE, 400, 400, options);
            //保存二维码分享
            if (BigBitmap!=null) {
                // A null bitmap from buildBitmap skips the save, so no file appears and no error
                // is logged.
                saveAppPublicFils(BigBitmap, path);
            }
        }catch (Exception e){
            Log.e("js", "encode: "+e.getMessage());
        }
    }
    /**
     * bitmap 缩放
     */
    public static Bitmap bitMapScale(Bitmap mBitmap, float scale) {
        // Scales both axes by the same factor; for example, 0.5 turns 400×400 into 200×200.
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
                mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        return mBitmap;
    }
    public static void  OpenScanQR(){
        // Only delegates to MAppActivity.ScanQRCode.
        MAppActivity.ScanQRCode();
    }
    //获取屏幕旋转角度
    public static int  getRotation(){
            // Display.getRotation returns 0 to 3 in quarter turns, so multiplying by 90 gives
            // degrees; for example, 3 gives 270.
            return  app.getWindowManager().getDefaultDisplay().getRotation()*90;
    }
    /**
     * true allows either landscape direction using the sensor; false locks to portrait.
     */
    public static void changeOrientation(boolean data){
        if (data){
            app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE );
        }else{
            app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        }
    }

    //安装文件
    public static void installNewApk(String path) {
        // Opens the package installer for the APK at path through an ACTION_VIEW intent with the
        // package-archive MIME type.
        Log.i("js","installNewApk  path:"+path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 on, file URIs cannot be shared with other apps, so a content Uri from
            // FileProviderUtils is used with a temporary read grant.
            uri = FileProviderUtils.getUriForFile(app, file);
            //给目标应用一个临时授权
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // The old path uses a plain file Uri and starts the installer in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        app.startActivity(intent);

    }
    //下载器
    public static void HttpDownload(final String url, final String fileName, final String savePath) {
        // Starts a download through FileProviderUtils and reports progress, errors and completion
        // back to script, each time tagged with the escaped file name.
        Log.i("js","url:"+url );
        Log.i("js","fileName:"+fileName );
        Log.i("js","savePath:"+savePath );
        // Escaping happens once before the callbacks, so every script string built below carries
        // the same literal.
        final String jsFileName = escapeJsString(fileName);
        FileProviderUtils.HttpDownload(url,savePath, fileName, app, new FileProviderUtils.OnDownloadListener() {
            @Override
            public void onDownloading(int progress) {
                // Each callback is posted with runOnGameThread, so the script runs on the game
                // thread whatever thread FileProviderUtils reports from.
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                            CocosJavascriptJavaBridge.evalString(String.format("globalThis.httpDownload(\"%s\",%d)", jsFileName,progress));

                    }
                });
            }
            @Override
            public void onError(int errCode) {//下载错误
                Log.i("js","errCode Finish:"+errCode);

                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // The error code is formatted into a quoted string, so script receives it
                        // as text, for example "404" and the name.
                        CocosJavascriptJavaBridge.evalString(String.format("globalThis.assetBundleError(\"%d\",\"%s\")", errCode,jsFileName));
                    }
                });
            }
            @Override
            public void onFinish() {
                Log.i("js","HttpDownload Finish");
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString(String.format("globalThis.httpDownloadFinish(\"%s\")", jsFileName));
                    }
                });
            }
        });
    }
    //下载器
    public static void HttpImgDownload(final String url, final String fileName, final String savePath) {
        Log.i("js","HttpLocalDownload");
        final String jsFileName = escapeJsString(fileName);
        // Image download variant: it reports only success through httpDownloadFinish and failure
        // through httpDownloadError, both with the file name.
        FileProviderUtils.HttpDownload(url,savePath, fileName, app, new FileProviderUtils.OnDownloadListener() {
            // Progress is not forwarded to script for image downloads.
            @Override
            public void onDownloading(int progress) {

            }
            @Override
            public void onError(int errCode) {
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // The error code is dropped; script gets only the escaped file name.
                        CocosJavascriptJavaBridge.evalString(String.format("globalThis.httpDownloadError(\"%s\")", jsFileName));
                    }
                });
            }
            @Override
            public void onFinish() {
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString(String.format("globalThis.httpDownloadFinish(\"%s\")", jsFileName));
                    }
                });
            }
        });
    }

    //下载器
    public static void HttpLocalDownload(final String url, final String fileName, final String savePath) {
        Log.i("js","HttpLocalDownload");
        Log.i("js","url:"+url );
        Log.i("js","fileName:"+fileName );
        Log.i("js","savePath:"+savePath );
        final String jsFileName = escapeJsString(fileName);
        // Same callbacks as HttpDownload but the transfer goes through
        // FileProviderUtils.HttpLocalDownload.
        FileProviderUtils.HttpLocalDownload(url,savePath, fileName, app, new FileProviderUtils.OnDownloadListener() {
            @Override
            public void onDownloading(int progress) {
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString(String.format("globalThis.httpDownload(\"%s\",%d)", jsFileName,progress));

                    }
                });            }
            @Override
            public void onError(int errCode) {
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString(String.format("globalThis.assetBundleError(\"%d\",\"%s\")", errCode,jsFileName));
                    }
                });
            }
            @Override
            public void onFinish() {
                Log.i("js","HttpDownload Finish");
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString(String.format("globalThis.httpDownloadFinish(\"%s\")", jsFileName));
                    }
                });
            }
        });
    }

    //解压器
    public static void UnZip(final String path, final String dicPath, final String name) {
        Log.i("js","path:"+path );
        Log.i("js","dicPath:"+dicPath );
        Log.i("js","name:"+name );
        final String jsName = escapeJsString(name);
        // Unzips path into dicPath and reports to script under the escaped name: unZipFinish on
        // success, and on failure assetBundleError with code -2.
        ZipUtils.UnZipFolder(path, dicPath, new ZipUtils.OnZipListener() {
            @Override
            public void onError() {
                //解压出错
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fixed -2 goes through the same assetBundleError channel as download
                        // errors, so script can tell an unzip failure from an HTTP code.
                        CocosJavascriptJavaBridge.evalString(String.format("globalThis.assetBundleError(\"%d\",\"%s\")", -2,jsName));
                    }
                });
            }


            @Override
            public void onFinish() {
                //解压完成
               CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString(String.format("globalThis.unZipFinish(\"%s\")", jsName));
                    }
                });
            }
        });
    }

    //转义为JS双引号字符串内容
    private static String escapeJsString(String s) {
        // String.valueOf turns a null name into "null", so the callbacks always have text to
        // embed.
        String str = String.valueOf(s);
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Characters that could end or break the double-quoted literal in the formatted script
            // are escaped, and so are backslash, control characters, angle brackets, DEL and the
            // two Unicode line separators.
            if (c == '\\' || c == '"' || c == '\'' || c < 0x20 || c == '<' || c == '>'
                    || c == 0x7F || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    //重启游戏
    public static void  RestartGame(){

        //重启游戏
        Log.d("js", "RestartGame: "+app.getApplication().getPackageName());
        // Builds the package's launch intent and wraps it in a PendingIntent with request code 0.
        Intent mStartActivity = app.getPackageManager().getLaunchIntentForPackage(app.getApplication().getPackageName());
        int mPendingIntentId = 0;
        PendingIntent mPendingIntent = PendingIntent.getActivity(app.getApplicationContext(), mPendingIntentId, mStartActivity, 0);
        AlarmManager mgr = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm fires one second after now on the wall clock, relaunching the app after the
        // process exits.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis()+1000, mPendingIntent);
        // The exit must come after the alarm is set, or nothing would start the game again.
        System.exit(0);
    }

    //结束其他进程及自身进程
    public static void killAppProcess() {
        Log.i("js","killAppProcess  path:");
        // Kills every process that getRunningAppProcesses lists except this one, then this one;
        // the platform lets killProcess end only processes of the same user id.
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            // The current process is skipped in the loop so the others are killed before it ends
            // itself.
            if (info.pid != android.os.Process.myPid()) {
                android.os.Process.killProcess(info.pid);
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    //以文件MD5命名，保存图片到沙盒路径
    public static String saveMD5PicToSandBox(String path, String savePath) {
        // Copies the image at path into savePath, named by its MD5 hex plus a known extension, and
        // returns that name or null when the source is missing, cannot be hashed or cannot be
        // saved.
        String picPath;
        File file = new File(path);
        if (!file.exists()) {
            Log.w("js", "FileNotExist");
            Log.w("js", path + "");
            return null;
        }
        String md5Name = getFileMd5(file);
        // An empty hash (no storage permission, or the file could not be read) names no file.
        if (md5Name.isEmpty()) {
            return null;
        }
        // The extension checks are case-sensitive and only ".Png" is checked beyond the lower-case
        // forms; for example, "a.PNG" gets no extension in the name, yet savePicToSandBox still
        // accepts it because it lower-cases.
        if (path.endsWith(".png")) {
            md5Name += ".png";
        }else if (path.endsWith(".jpg")) {
            md5Name += ".jpg";
        }else if (path.endsWith(".jpeg")) {
            md5Name += ".jpeg";
        }else if (path.endsWith(".svg")) {
            md5Name += ".svg";
        }else if (path.endsWith(".webp")) {
            md5Name += ".webp";
        }else if (path.endsWith(".gif")) {
            md5Name += ".gif";
        }else if (path.endsWith(".bmp")) {
            md5Name += ".bmp";
        }else if (path.endsWith(".Png")) {
            md5Name += ".Png";
        }
        Log.i("js", "md5:"+md5Name);
        // savePath is joined with no separator, so it must already end with one.
        picPath = savePath + md5Name;
        // savePicToSandBox accepts only png, jpg and jpeg, so svg, webp, gif and bmp sources
        // always end in null here.
        return savePicToSandBox(path, picPath) == null ? null : md5Name;
    }

    //获取文件的md5
    public static String getFileMd5(File ConfigFile) {
        // Returns the lower-case 32-digit MD5 hex of the whole file, or "" when the file is null
        // or missing, reading fails or storage permission is missing.
        BigInteger bi = null;
        String fileMD5 ="";

        Log.i("js", "getFileMd5 File :" + ConfigFile);
        final String[] permissions = new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // The file is read in 10 MB chunks, and the buffer is allocated on every call, even when
        // the method returns early.
        byte[] buffer = new byte[10*1024 * 1024];
        int len;
        RandomAccessFile in = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            if (ConfigFile == null) {
                return "";
            }
            if (!ConfigFile.exists()) {
                return "";
            }
            // Without write-storage permission nothing is hashed; a request is sent and "" is
            // returned.
            int hasPermission = ContextCompat.checkSelfPermission(app, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            //读写权限
            if (hasPermission == PackageManager.PERMISSION_GRANTED) {//已经打开权限了
                in = new RandomAccessFile(ConfigFile, "r");
                // read returns -1 at end of file, so every byte goes into the digest, however many
                // chunks that takes.
                while ((len = in.read(buffer)) != -1) {
                    md5.update(buffer, 0, len);
                }
                // Signum 1 makes the digest a positive number, so toString(16) gives no minus
                // sign.
                bi = new BigInteger(1, md5.digest());
                fileMD5 = bi.toString(16);
                // toString(16) drops leading zeros, so a digest starting with byte 0x0a gives 31
                // digits and one "0" is put back in front.
                while(fileMD5.length() < 32) {
                    fileMD5 = "0" + fileMD5;
                }
            } else {
                // The request is asynchronous, so this call still returns "".
                ActivityCompat.requestPermissions(app, permissions, 1);
            }
        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }finally {
            //关闭Stream
            if (null != in) {
                // Closing happens in finally so the file handle is released on every exit path.
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return fileMD5;
    }


    //保存图片到沙盒路径
    public static void savePicToSandBox(Bitmap bm,String path) {
        // A null bitmap is ignored; otherwise the file at path is written as JPEG at quality 80,
        // and IO errors are only logged.
        if (bm != null) {
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(path));
                bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);

                bos.flush();
                bos.close();
            } catch (IOException e) {
                Log.e("js", e.toString());
                e.printStackTrace();
            }
        }


    }
    //缩放图片后保存到沙盒路径
    public static String savePicToSandBox(String pic, String path) {
        // Returns path after writing, and null when the source is missing, has an unsupported
        // extension, cannot be decoded or the write fails.
        String resPath=null;
        Log.i("js", "savePicToSandBox pic: " + pic);
        Log.i("js", "savePicToSandBox path: " + path);
        File sourcefile = new File(pic);
        // The extension test uses a lower-cased copy with a fixed locale, so ".PNG" and ".Jpg" are
        // accepted.
        String type = pic.toLowerCase(Locale.US);
        //只有png,jpg,jpeg,才能保存。
        if (sourcefile.exists() && (type.endsWith(".png") || type.endsWith(".jpg") || type.endsWith(".jpeg"))) {
            //缩放图片
            Bitmap oldBitMap = BitmapFactory.decodeFile(pic);
            // An undecodable file returns null before any output file is created.
            if (oldBitMap == null) {
                return null;
            }
            // imageZoom shrinks images whose JPEG size exceeds 200 KB; smaller ones keep their
            // dimensions.
            Bitmap smallBitMap=imageZoom(oldBitMap);
            Log.i("js", "savePicToSandBox1: " + smallBitMap.getByteCount());

            try {

                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(path));

                // The output format follows the source extension, not the name in path, so a PNG
                // source stays PNG even under a .jpg name.
                if (type.endsWith(".png")) {
                    smallBitMap.compress(Bitmap.CompressFormat.PNG, 80, bos);
                }else if (type.endsWith(".jpg")||type.endsWith(".jpeg")) {
                    smallBitMap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                }

                bos.flush();
                bos.close();
                // path is reported only after flush and close succeed.
                resPath = path;
            } catch (IOException e) {
                Log.e("js", e.toString());
                e.printStackTrace();
            }
        }
        return resPath;
    }
    public static String saveNativeImgByName(String name,String outname){
        Bitmap bmp=null;
        // Maps three fixed names to mipmap resources and saves the decoded image through
        // saveAppPublicFils; any other name returns "0".
        if (name.equals("native_img1")){
            Log.i("JS saveNativeImgByName",""+"22222222");
            bmp= BitmapFactory.decodeResource(app.getResources(), R.mipmap.native_img1);
        }if (name.equals("native_img2")){
            bmp= BitmapFactory.decodeResource(app.getResources(), R.mipmap.native_img2);
        }
        if (name.equals("native_img3")){
            bmp= BitmapFactory.decodeResource(app.getResources(), R.mipmap.native_img3);
        }
        // "1" only means a bitmap was decoded; a failed write is logged inside saveAppPublicFils
        // and still returns "1".
        if (bmp!=null){
            saveAppPublicFils(bmp,outname);
            return "1";
        }

        return "0";
    }
}
