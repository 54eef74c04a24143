// Stand-in for the Cocos engine's script bridge: instead of running the code in the JS engine, it
// writes it to the log under JsbBridge.TAG, where the start and the tests read what the script sees.
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    public static void evalString(String value) {
        Log.i(JsbBridge.TAG, "evalString " + value);
    }
}
