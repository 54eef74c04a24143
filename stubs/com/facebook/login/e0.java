// Stand-in for the Facebook SDK's LoginManager: log in starts the Facebook app (the host) for
// REQUEST_CODE; its answer, passed on by the callback manager, sets the current token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.d0;
import com.facebook.f0;
import com.facebook.h0;
import com.facebook.u;

import java.util.ArrayList;
import java.util.Collection;

public class e0 {
    public static final int REQUEST_CODE = 0xFB10;
    public static final String ACTION = "com.facebook.katana.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    private static final e0 instance = new e0();

    public static e0 g() {
        return instance;
    }

    public void q(d0 callbackManager, f0<g0> callback) {
        callbackManager.register(REQUEST_CODE, callback, data -> {
            String token = data.getStringExtra(d0.EXTRA_TOKEN);
            String userId = data.getStringExtra(d0.EXTRA_USER_ID);
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)) {
                throw new h0("login answer without access token or user id");
            }
            u accessToken = new u(token, userId);
            u.setCurrent(accessToken);
            return new g0(accessToken);
        });
    }

    /** Logs out: clears the current token. */
    public void m() {
        u.setCurrent(null);
    }

    public void l(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION).setPackage(d0.HOST_PACKAGE)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
