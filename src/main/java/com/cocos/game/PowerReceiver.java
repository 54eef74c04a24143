/*
 * Forwards charger plug and unplug broadcasts to the game's JS as
 * globalThis.batteryStateChange("1") or ("0"). The call is posted to the game thread because
 * evalString must run there, and any other broadcast action is ignored.
 */
package com.cocos.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

// 广播获取充电状态
public class PowerReceiver extends BroadcastReceiver {

    private static final String TAG = PowerReceiver.class.getSimpleName();
    public static MAppActivity app = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("js onReceive battry", "调用" + intent);
        // The two checks are independent, and a broadcast carries one action, so at most one JS
        // call is made per broadcast.
        if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
            // 跳到游戏线程去调用接口
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    // 在这边调用接口SDK的静态方法
                    CocosJavascriptJavaBridge.evalString("globalThis.batteryStateChange(\"0\")");

                }
            });
        }
        if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString("globalThis.batteryStateChange(\"1\")");

                }
            });
        }
    }
}
