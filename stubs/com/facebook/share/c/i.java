// Stand-in for the Facebook SDK's SharePhoto: one bitmap to share; i.a is its builder.
package com.facebook.share.c;

import android.graphics.Bitmap;

public class i {
    private final Bitmap bitmap;

    private i(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class a {
        private Bitmap bitmap;

        public a k(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public i d() {
            return new i(bitmap);
        }
    }
}
