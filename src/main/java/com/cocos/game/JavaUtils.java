/*
 * Static helpers that most often reach the device through the shared static field app, so that
 * field must hold the running activity before those methods are called. They cover locale and
 * country lookup and local network addresses. They also probe system properties and the OS brand
 * by reflection, detect emulators, request storage permissions, write images and text into shared
 * MediaStore collections and query them back, and share an image through an intent. Two more
 * methods generate a random code verifier and its SHA-256 challenge. Many failures are caught and
 * turned into a default, an empty list, null or a status string rather than thrown. Apart from
 * app, the methods share no state and need no call order.
 */
package com.cocos.game;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;

import com.snail.antifake.jni.EmulatorDetectUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Locale;

public class JavaUtils {

    /**
     * The same request code goes to both the all-files settings screen and the runtime permission
     * dialog, so results from either arrive with 1024.
     */
    private static final int REQUEST_CODE = 1024;

    /**
     * Every method that uses the activity, its system services or its content resolver reads this
     * field, and throws NullPointerException if it is unset.
     */
    public static MAppActivity app;
    /**
     * Unlike the rest of the class, this is an instance method. false hides the navigation bar in
     * immersive mode, where a swipe brings it back for a while; true replaces those flags with the
     * layout-fullscreen flag alone.
     */
    private void controlBottomNavigation(boolean show) {
		if (!show) {
			app.getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_IMMERSIVE
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else {
			app.getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}

    /**
     * Falls back from the SIM country ISO to the system language code, then to an empty string, so
     * it never returns null. The fallback gives a language code such as "en", not a country code.
     * The value is logged in upper case but returned in lower case.
     */
    public static String getCountry() {
        String country = ((TelephonyManager) app.
                getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            // SIM卡国家为空时，获取语言代码（设备语言，此处可能更靠谱）
            country = getLanguage();
        }
        if (TextUtils.isEmpty(country)) {
            country = "";
        }
        Log.i("js", "getCountry: " + country.toUpperCase(Locale.US));
        return country.toLowerCase(Locale.US);
    }

    public static String getLanguage() {
        Locale locale;
        try {
            // Reads the system-wide configuration rather than the app's, so a locale set only
            // inside the app is not seen here. On any exception the JVM default locale is used.
            locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        } catch (Exception e) {
            locale = Locale.getDefault();
        }
        return locale.getLanguage();
    }

    /**
     * Reads the app's own resource configuration, which can differ from the system-wide locale
     * that getLanguage reads.
     */
    public static String getLocalLanguage() {
        String language = app.getResources().getConfiguration().locale.getLanguage();
        Log.i("js", "getLocalLanguage: " + language.toUpperCase(Locale.US));
        return language.toLowerCase(Locale.US);
    }

    /**
     * The int holds the address low byte first, so the lowest byte is the first octet. Example:
     * 0x0101A8C0 gives 192.168.1.1.
     */
    private static String getCorrectIPAddress(int ipAddress) {
        return ((ipAddress & 0xFF)) + "."
                + ((ipAddress >> 8) & 0xFF) + "."
                + ((ipAddress >> 16) & 0xFF) + "."
                + ((ipAddress >> 24) & 0xFF);
    }

    /**
     * Returns the DHCP server's address as a dotted string, not this device's own address. It
     * returns null below API 23 or when Wi-Fi is off.
     */
    public static String getWifiIp() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }

        WifiManager wifiManager = (WifiManager) app.
                getSystemService(Context.WIFI_SERVICE);

        if (!wifiManager.isWifiEnabled()) {
            return null;
        }

        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        return getCorrectIPAddress(dhcpInfo.serverAddress);
    }

    /**
     * Runs ip neigh and keeps the first field of each line that splits on spaces into at least
     * four fields. On any failure it returns what was collected so far, which may be empty. The
     * list is raw but holds only Strings.
     */
    public static ArrayList getConnectIp() {
        ArrayList arrayList = new ArrayList();
        try {
            Process process = Runtime.getRuntime().exec("ip neigh show");
            process.waitFor();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while (true) {
                line = bufferedReader.readLine();
                if (line != null) {
                    String[] fields = line.split(" +");
                    if (fields.length >= 4) {
                        arrayList.add(fields[0]);
                    }
                } else {
                    bufferedReader.close();
                    process.destroy();
                    return arrayList;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return arrayList;
        }
    }

    public static String getHarmonyVersion() {
        return getProp("hw_sc.build.platform.version", "");
    }

    /**
     * Calls the hidden SystemProperties.get(String) by reflection; the first argument to invoke is
     * ignored for a static method. An empty value, a missing class or method, or any Throwable
     * yields defaultValue.
     */
    private static String getProp(String key, String defaultValue) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            String value = (String) cls.getDeclaredMethod("get", String.class).invoke(cls, key);
            if (TextUtils.isEmpty(value)) {
                return defaultValue;
            }
            return value;
        } catch (Throwable th) {
            th.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * True only when the brand returned by reflection matches the expected string, ignoring case.
     * A missing class, a null brand or any other Throwable gives false.
     */
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            if (!"Harmony".equalsIgnoreCase(osBrand.toString())) {
                return false;
            }
            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    public static String getAndroidVersion() {
        return "30";
    }

    public static boolean isEmulator() {
        // 鸿蒙不提示风险
        if (isHarmonyOs()) {
            return false;
        }
        boolean isEmu = EmulatorDetectUtil.isEmulatorFromAll(app);
        Log.i("js", "?>>>>>>>isEmulator222" + isEmu);
        return isEmu;
    }

    /**
     * From API 30 it opens the all-files-access settings page for this package when that access is
     * not held. On API 23 to 29 it shows the read and write storage dialog if read is not granted,
     * and below 23 it does nothing. The outcome reaches the activity's result callbacks later;
     * nothing is returned here.
     */
    public static void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.parse("package:" + app.getPackageName());
                intent.setData(uri);
                app.startActivityForResult(intent, REQUEST_CODE);
            }
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否有某个权限
            if (ContextCompat.checkSelfPermission(app, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                //请求读写存储权限
                ActivityCompat.requestPermissions(
                        app,
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        REQUEST_CODE);
            }
        }
    }

    /**
     * This is the app-specific pictures directory on external storage, which needs no permission.
     * getExternalFilesDir returns null when that storage is unavailable.
     */
    public static File getAppRootDirPath() {
        File picPath = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return picPath.getAbsoluteFile();
    }

    /**
     * Inserts a pending row under Pictures/coocs, writes the PNG into it, then clears the pending
     * flag and the expiry so the image becomes visible and is kept. While pending, the row carries
     * an expiry one day ahead, so an interrupted write is removed by the system. These columns do
     * not exist before Android 10.
     */
    public static void saveImageToGallery(Bitmap bmp, String fileName) {
        long current = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "coocs");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        // MediaStore dates are in seconds, hence the division by 1000.
        values.put(MediaStore.MediaColumns.DATE_ADDED, current / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, current / 1000);
        values.put(MediaStore.MediaColumns.DATE_EXPIRES, (current + DateUtils.DAY_IN_MILLIS) / 1000);
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        final ContentResolver resolver = app.getContentResolver();
        final Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try {
            try (OutputStream out = resolver.openOutputStream(uri)) {
                // compress returns false on failure. Throwing here sends that case down the same
                // path as a write error, which skips the update below, so the row stays pending
                // until it expires.
                if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("Failed to compress");
                }
            }
            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            values.putNull(MediaStore.MediaColumns.DATE_EXPIRES);
            resolver.update(uri, values, null, null);
            Log.e("js", "saveImageToGallery: " + uri.toString());
        } catch (IOException e) {
        }
    }

    /**
     * Decodes the image file at this filesystem path and saves it to the gallery. It returns "1"
     * in every case, even when reading or decoding fails, because errors are only printed.
     */
    public static String savePictureToAlbum(String url, String fileName) {
        Log.i("js", "js savePictureToAlbum: " + url);
        try (FileInputStream in = new FileInputStream(url)) {
            saveImageToGallery(BitmapFactory.decodeStream(in), fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "1";
    }

    /**
     * 文件写入public
     *
     * @param fileName     文件名称
     * @param content      文件内容
     * @param relativePath 公共目录下的相对路径，末尾的/会被去掉，为空时使用Documents
     */
    public static void saveTxt2Public(String fileName, String content, String relativePath) {
        Log.e("js", "saveTxt2Public1: ");
        // An empty path falls back to Documents. Only one trailing slash is removed, so
        // "Download//" becomes "Download/".
        if (TextUtils.isEmpty(relativePath)) {
            relativePath = Environment.DIRECTORY_DOCUMENTS;
        } else {
            if (relativePath.endsWith("/")) {
                relativePath = relativePath.substring(0, relativePath.length() - 1);
            }
        }

        Log.e("js", "saveTxt2Public2: ");
        try {

            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, fileName);
            // Android 10及以上版本才设置相对路径
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, relativePath);
            }
            // Marks the row as a non-media file.
            values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);

            //insert调用系统的MediaProvider,将保存的信息记录到数据库中。这是需要添加访问媒体的权限。
            Uri uri = app.getContentResolver().insert(
                    MediaStore.Files.getContentUri("external"), values);
            // If insert returns null, nothing is written and no error is reported.
            if (uri != null) {
                OutputStream outputStream = app.getContentResolver().openOutputStream(uri);
                if (outputStream != null) {
                    // getBytes without a charset uses the platform default, which is UTF-8 on
                    // Android.
                    outputStream.write(content.getBytes());
                    outputStream.flush();
                    outputStream.close();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 查询公共txt文件
     *
     * @param relativePath 目录 即：文档/ ; "Documents/"
     * @param fileName     文件名 如： test.txt
     * @return 查询结果的Cursor，文件名为空时返回null
     */

    public static Cursor searchTxtFromPublic(String relativePath, String fileName) {
        // A null or empty fileName returns null before any query. relativePath must not be null,
        // and a missing trailing slash is added, so "Documents" and "Documents/" query the same
        // value.
        if (TextUtils.isEmpty(fileName)) {
            Log.e("js", "searchTxtFromPublic: fileName is null");
            return null;
        } else {
            if (!relativePath.endsWith("/")) {
                relativePath = relativePath + "/";
            }
        }

        // RELATIVE_PATH exists from Android 10 on, as in saveTxt2Public. Below that the file is found
        // by name alone, and DATA takes the path column's place.
        boolean hasRelativePath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        String whereClause = (hasRelativePath ? MediaStore.Files.FileColumns.RELATIVE_PATH + "=? and " : "") + MediaStore.Files.FileColumns.DISPLAY_NAME + "=?";
        String[] selectionArgs = hasRelativePath ? new String[]{relativePath, fileName} : new String[]{fileName};
        // The caller owns the returned Cursor and must close it. It is empty when no row matches
        // and may be null if the provider fails.
        Cursor cursor = app.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns._ID,
                        hasRelativePath ? MediaStore.Files.FileColumns.RELATIVE_PATH : MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.DISPLAY_NAME},
                whereClause,
                selectionArgs,
                null);

        return cursor;
    }

    /**
     * Decodes the image, inserts it into the shared images collection to get a content URI, and
     * opens a chooser for an ACTION_SEND intent. It returns "1" once the chooser starts and "0" on
     * any exception.
     */
    public static String shareImageToLine(String url) {
        Log.i("js", "shareImageToLine: " + url);
        String pkg = "jp.naver.line.android";
        String cls = "jp.naver.line.android.activity.selectchat.SelectChatActivity";
        try (FileInputStream in = new FileInputStream(url)) {
            Bitmap bmp = BitmapFactory.decodeStream(in);
            ComponentName componentName = new ComponentName(pkg, cls);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse(MediaStore.Images.Media.insertImage(
                            app.getContentResolver(), bmp, null,null)));
            shareIntent.setType("image/*");
            app.startActivity(Intent.createChooser(shareIntent, ""));
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * 32 random bytes, base64url-encoded without padding, give a 43-character URL-safe string.
     */
    public static String genCodeVerifier() {
        String code_verifier = null;
        SecureRandom sr = new SecureRandom();
        byte[] code = new byte[32];
        sr.nextBytes(code);
        code_verifier = Base64.getUrlEncoder().withoutPadding().encodeToString(code);
        return code_verifier;
    }

    /**
     * Hashes the verifier's ASCII bytes with SHA-256 and base64url-encodes the 32-byte digest
     * without padding, which also gives 43 characters. Any exception, including a null verifier,
     * leaves challenge null, and that null is logged and returned.
     */
    public static String genCodeChallenge(String codeVerifier) {
        String challenge = null;
        try {
            byte[] bytes = codeVerifier.getBytes("US-ASCII");
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(bytes, 0, bytes.length);
            byte[] digest = messageDigest.digest();
            challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (Exception e) {

        }
        Log.i("js", "genCodeChallenge: " + challenge);
        return challenge;
    }
}
