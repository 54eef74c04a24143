// Stand-in for the Aliyun OSS SDK's log: writes to android.util.Log once enableLog() was called.
package d.a.a.a.a.i;

import android.util.Log;

public class OssLog {
    private static final String TAG = "OSS-Android-SDK";
    private static volatile boolean enabled;

    public static void enableLog() {
        enabled = true;
    }

    public static void info(String tag, String msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        if (enabled) Log.e(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        if (enabled) Log.d(TAG, String.valueOf(msg));
    }

    // The flag asked the SDK to also keep the line in its log file; there is no log file here.
    public static void debug(String msg, boolean write2File) {
        debug(msg);
    }
}
