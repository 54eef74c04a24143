/*
 * Turns a connectivity broadcast into a network-state code for the game's script and posts it to
 * the game thread as globalThis.netStateChange: Wi-Fi gives "2", mobile data "1", and no usable
 * connection "3". Any other connection type sends nothing.
 */
package com.cocos.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

class NetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {


        ConnectivityManager conn =  (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = conn.getActiveNetworkInfo();
        // Stays null only on the default branch, and that branch returns before the post, so
        // runOnGameThread always receives a task.
        Runnable runnable=null;
        //getActiveNetworkInfo()可以获取到活动的网络连接信息，通过判断是否有连接信息来确定有没有网络
        if (net != null && net.isAvailable()) {
            Log.i("JS Net||||||||||||",net.getType()+"");
            //判断网络连接类型，只在移动网络或wifi时通知
            switch (net.getType()){
                case ConnectivityManager.TYPE_WIFI:
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString("globalThis.netStateChange(\""+"2"+"\")");
                        }
                    };
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString("globalThis.netStateChange(\""+"1"+"\")");
                        }
                    };
                    break;
                default:
                    return;
            }
        } else {
              // Covers both a missing active network and one reported as unavailable, and both
              // report code "3".
              runnable = new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString("globalThis.netStateChange(\""+"3"+"\")");
                }
            };
        }


        // The script call is queued to the game thread instead of running on the thread that
        // delivers the broadcast.
        CocosHelper.runOnGameThread(runnable);

    }
}
