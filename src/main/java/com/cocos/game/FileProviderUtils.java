/*
 * Downloads a URL into a file on a background thread, reporting whole-percent progress, success or
 * failure through a listener. It also builds URIs that let other apps open local files. The two
 * download methods share one body and differ only in how the connection is cast: one requires an
 * HTTPS connection, the other accepts any HTTP connection. Each call starts its own thread, and
 * the listener is called on that thread, not on the caller's. The URI helpers use a FileProvider
 * content URI from API 24 on and a plain file URI below it.
 */
package com.cocos.game;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class FileProviderUtils {

    /** 定义接口 */
    public interface OnDownloadListener {
        /** 下载成功 */
        void onFinish();

        /** 下载进度 */
        void onDownloading(int progress);

        /** 下载失败，参数为响应码，未取得时为-1 */
        void onError(int responseCode);
    }

    /**
     * 通过HTTPS下载文件到指定目录
     *
     */
    public static void HttpDownload(final String url, final String path, final String fileName, Context con,
            final OnDownloadListener listener) {

        Log.i("js", "HttpDownload:");

        // The request and the copy both run on a new thread, so this method returns at once and
        // the caller learns the outcome only through the listener.
        new Thread() {
            @Override
            public void run() {
                int responseCode = -1;
                try {
                    URL myURL = new URL(url);
                    // Casting to HttpsURLConnection throws ClassCastException for a plain http
                    // URL, and the catch below then reports onError(-1).
                    HttpURLConnection conn = (HttpsURLConnection) myURL.openConnection();
                    // 超时响应时间为4秒
                    conn.setConnectTimeout(1000 * 4);
                    conn.setDoInput(true);
                    conn.setDoOutput(false);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Charset", "utf-8");
                    conn.connect();

                    // Stays -1 until this returns, so connection errors before it report -1 to
                    // onError.
                    responseCode = conn.getResponseCode();
                    Log.i("js", "responseCode:" + String.valueOf(responseCode));
                    // Any status other than 200, including other 2xx codes, goes to onError with
                    // that code and writes no file.
                    if (responseCode == 200) {
                        // 自定义路径. Opened only after a 200, so a failed request leaves a file that
                        // is already there as it was.
                        File file = new File(path, fileName);
                        // FileOutputStream truncates an existing file of that name and throws if
                        // the directory in path does not exist, because the directory is not
                        // created here.
                        FileOutputStream fos = new FileOutputStream(file);
                        InputStream is = conn.getInputStream();

                        // 获取到文件的大小
                        int fileSize = conn.getContentLength();
                        BufferedInputStream bis = new BufferedInputStream(is);
                        byte[] buffer = new byte[1024];
                        int len;
                        float totalLen = 0;
                        float progress = 0f;
                        float laterProgress = 0f;
                        // Progress is reported only when its integer part changes, so the listener
                        // gets at most about one call per percent. Example: with fileSize 10240
                        // and reads that fill the 1024-byte buffer, each read adds 10%, giving
                        // calls with 10, 20 and so on up to 100.
                        while ((len = bis.read(buffer)) != -1) {
                            totalLen += len;
                            progress = 100f * totalLen / fileSize;
                            if ((int) progress != (int) laterProgress) {
                                listener.onDownloading((int) progress);
                                laterProgress = progress;
                            }
                            fos.write(buffer, 0, len);
                        }

                        fos.close();
                        is.close();
                        bis.close();
                        listener.onFinish();
                    } else {
                        listener.onError(responseCode);
                    }

                } catch (Exception e) {
                    Log.e("js", "Http download error :" + e);
                    listener.onError(responseCode);
                    e.printStackTrace();
                }
            }

        }.start();
    }

    /**
     * 通过HTTP下载文件到指定目录
     * 
     */
    public static void HttpLocalDownload(final String url, final String path, final String fileName, Context con,
            final OnDownloadListener listener) {
        Log.i("js", "HttpLocalDownload:");

        new Thread() {
            @Override
            public void run() {
                int responseCode = -1;
                try {
                    URL myURL = new URL(url);
                    // This plain HttpURLConnection cast accepts both http and https URLs, since
                    // HttpsURLConnection extends it.
                    HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
                    // 超时响应时间为4秒
                    conn.setConnectTimeout(1000 * 4);
                    conn.setDoInput(true);
                    conn.setDoOutput(false);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Charset", "utf-8");
                    conn.connect();

                    responseCode = conn.getResponseCode();
                    Log.i("js", "responseCode:" + String.valueOf(responseCode));
                    if (responseCode == 200) {
                        File file = new File(path, fileName);
                        FileOutputStream fos = new FileOutputStream(file);
                        InputStream is = conn.getInputStream();

                        // 获取到文件的大小
                        int fileSize = conn.getContentLength();
                        BufferedInputStream bis = new BufferedInputStream(is);
                        byte[] buffer = new byte[1024];
                        int len;
                        float totalLen = 0;
                        float progress = 0f;
                        float laterProgress = 0f;
                        while ((len = bis.read(buffer)) != -1) {
                            totalLen += len;
                            progress = 100f * totalLen / fileSize;
                            if ((int) progress != (int) laterProgress) {
                                listener.onDownloading((int) progress);
                                laterProgress = progress;
                            }
                            fos.write(buffer, 0, len);
                        }

                        fos.close();
                        is.close();
                        bis.close();
                        listener.onFinish();
                    } else {
                        listener.onError(responseCode);
                    }

                } catch (Exception e) {
                    Log.e("js", "Http download error :" + e);
                    listener.onError(responseCode);
                    e.printStackTrace();
                }
            }

        }.start();
    }

    public static Uri getUriForFile(Context con, File file) {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        Log.i("js", "js getUriForFile: " + currentapiVersion);

        if (currentapiVersion >= android.os.Build.VERSION_CODES.N) {
            return getUriForFile24(con, file);
        } else {
            return Uri.fromFile(file);
        }
    }

    public static Uri getUriForFile24(Context con, File file) {
        // FileProvider.getUriForFile throws IllegalArgumentException unless this authority is
        // configured as a provider and the file lies under one of its declared paths.
        final String authority = "com.games.BRA801.fileProvider";
        Log.i("js", "js authority: " + authority);
        return FileProvider.getUriForFile(con, authority, file);
    }

    /**
     * From API 24 the receiver can read a content URI only through a grant, so the read flag is
     * added, plus the write flag when writeAble is set. Below that a file URI is set with no
     * flags, and writeAble is ignored.
     */
    public static void setIntentDataAndType(Context con, Intent intent, String type, File file, boolean writeAble) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // getUriForFile repeats the version check and, inside this branch, always returns the
            // FileProvider URI.
            intent.setDataAndType(getUriForFile(con, file), type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writeAble) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

        } else {
            intent.setDataAndType(Uri.fromFile(file), type);
        }
    }
}
