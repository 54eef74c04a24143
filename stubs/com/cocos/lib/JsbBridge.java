// Stand-in for the Cocos engine's JsbBridge: messages to the script are written to the log under
// TAG; callByScript is the engine's entry that hands a script's message to the Java callback.
package com.cocos.lib;

import android.util.Log;

public class JsbBridge {
    public static final String TAG = "CocosScript";

    public interface ICallback {
        void onScript(String arg0, String arg1);
    }

    private static ICallback callback;

    public static void setCallback(ICallback cb) {
        callback = cb;
    }

    public static void sendToScript(String arg0, String arg1) {
        Log.i(TAG, "sendToScript " + arg0 + " " + arg1);
    }

    public static void callByScript(String arg0, String arg1) {
        if (callback != null) {
            callback.onScript(arg0, arg1);
        }
    }
}
