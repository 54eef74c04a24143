// Stand-in for the Facebook SDK's CallbackManager: keeps the callbacks registered per request code
// and hands each answer of the Facebook activity (the host) to the callback of its request code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class d0 {
    // The host (the Facebook app) and the extras of its answer.
    public static final String HOST_PACKAGE = "com.facebook.katana";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ERROR = "error";

    private final Map<Integer, BiConsumer<Integer, Intent>> handlers = new HashMap<>();

    public static class a {
        public static d0 a() {
            return new d0();
        }
    }

    /**
     * An error extra gives callback.b(h0); otherwise anything but RESULT_OK with an intent gives
     * onCancel(); otherwise a(success(data)), where success throws h0 for an answer it cannot read.
     */
    public <T> void register(int requestCode, f0<T> callback, Function<Intent, T> success) {
        handlers.put(requestCode, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            if (error != null) {
                callback.b(new h0(error));
            } else if (resultCode != Activity.RESULT_OK || data == null) {
                callback.onCancel();
            } else {
                T result;
                try {
                    result = success.apply(data);
                } catch (h0 e) {
                    callback.b(e);
                    return;
                }
                callback.a(result);
            }
        });
    }

    /** Returns false for a request code that no callback was registered for. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        BiConsumer<Integer, Intent> handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.accept(resultCode, data);
        return true;
    }
}
