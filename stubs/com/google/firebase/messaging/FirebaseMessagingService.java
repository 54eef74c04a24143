// Stand-in for Firebase's FirebaseMessagingService. The host starts the service with an Intent:
// action "com.google.firebase.messaging.NEW_TOKEN" (extra "token"; a fresh random token when
// absent) becomes this install's token and goes to onNewToken; any other Intent is a message:
// extra "from" (sender), Bundle extra "data" (its String entries), extra "notification_body"
// (absent: no notification). Hooks run on the main thread inside onStartCommand.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseMessaging.attach(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
                String t = intent.getStringExtra("token");
                if (t == null) t = FirebaseMessaging.newToken();
                FirebaseMessaging.save(t);
                onNewToken(t);
            } else {
                Map<String, String> data = new HashMap<>();
                Bundle b = intent.getBundleExtra("data");
                if (b != null) {
                    for (String k : b.keySet()) {
                        String v = b.getString(k);
                        if (v != null) data.put(k, v);
                    }
                }
                onMessageReceived(new s0(intent.getStringExtra("from"), data,
                        intent.getStringExtra("notification_body")));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(s0 message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
