/*
 * Reports the screen rotation in degrees to the game's script each time this broadcast arrives, by
 * calling globalThis.onOrientationChanged on the game thread. The display is read through the
 * static activity field.
 */
package com.cocos.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Display;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

class OrientationReceiver extends BroadcastReceiver {
    /**
     * Must be assigned before the first broadcast, because onReceive reads the window manager from
     * it without a check.
     */
    public static MAppActivity activity;

    @Override
    public void onReceive(Context context, Intent intent) {

        Display display = activity.getWindowManager().getDefaultDisplay();
        // getRotation() returns a constant from 0 to 3, so multiplying by 90 gives degrees: a
        // value of 3 becomes 270.
        int rotation = display.getRotation()*90;
        Log.i("js", "onReceive: " + rotation);
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                // rotation is read again when the game thread runs
                CocosJavascriptJavaBridge.evalString(String.format("globalThis.onOrientationChanged(\"%s\")",
                        activity.getWindowManager().getDefaultDisplay().getRotation()*90+""));
            }
        });
    }
}
