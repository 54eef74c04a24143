// Stand-in for the Facebook SDK's ShareDialog: p() writes the photos to PNG files and starts the
// Facebook app (the host) for REQUEST_CODE; the answer reaches, through the callback manager, the
// callback that any dialog registered with h().
package com.facebook.share.d;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.d0;
import com.facebook.f0;
import com.facebook.h0;
import com.facebook.share.c.i;
import com.facebook.share.c.j;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class a {
    public static final int REQUEST_CODE = 0xFB11;
    public static final String ACTION = "com.facebook.katana.SHARE";
    public static final String EXTRA_PHOTOS = "photos";
    public static final String EXTRA_POST_ID = "post_id";

    public a(Activity activity) {
    }

    /** Success hands the callback the post id extra of the answer (null if none). */
    public void h(d0 callbackManager, f0<String> callback) {
        callbackManager.register(REQUEST_CODE, callback, data -> data.getStringExtra(EXTRA_POST_ID));
    }

    /** Throws h0 when there is no photo, a photo has no bitmap or a file cannot be written. */
    public static void p(Activity activity, j content) {
        File dir = new File(activity.getCacheDir(), "facebook_share");
        dir.mkdirs();
        ArrayList<String> paths = new ArrayList<>();
        for (i photo : content.getPhotos()) {
            if (photo.getBitmap() == null) {
                throw new h0("photo without bitmap");
            }
            File file = new File(dir, "photo" + paths.size() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                throw new h0(e.toString());
            }
            paths.add(file.getPath());
        }
        if (paths.isEmpty()) {
            throw new h0("nothing to share");
        }
        activity.startActivityForResult(new Intent(ACTION).setPackage(d0.HOST_PACKAGE)
                .putStringArrayListExtra(EXTRA_PHOTOS, paths), REQUEST_CODE);
    }
}
