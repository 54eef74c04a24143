// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: f() is the instance, i() the task for
// this install's registration token (random, made on this device). No Context reaches f(), so the
// token is kept in a static for the process; once the messaging service is created (it has the
// Context) the token is stored in SharedPreferences "firebase_messaging" under "token", and a
// process that has not handed out a token yet takes up the stored one.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

import d.c.a.d.g.i;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static Context context;
    private static String token;

    public static FirebaseMessaging f() {
        return INSTANCE;
    }

    public i<String> i() {
        i<String> task = new i<>();
        String t;
        try {
            t = token();
        } catch (RuntimeException e) { // e.g. preferences not readable before the user unlocks
            task.setException(e);
            return task;
        }
        task.setResult(t);
        return task;
    }

    private static synchronized String token() {
        if (token == null) save(newToken());
        return token;
    }

    static synchronized void attach(Context c) {
        context = c.getApplicationContext();
        if (token == null) token = prefs().getString("token", null);
        else save(token);
    }

    static synchronized void save(String t) {
        token = t;
        if (context != null) prefs().edit().putString("token", t).commit();
    }

    static String newToken() {
        byte[] b = new byte[32];
        new SecureRandom().nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
    }
}
