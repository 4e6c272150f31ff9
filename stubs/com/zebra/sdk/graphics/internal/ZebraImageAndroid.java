// Stand-in for the label printer maker's SDK (not served by any registry): an image to print.
package com.zebra.sdk.graphics.internal;

import android.graphics.Bitmap;

public class ZebraImageAndroid {
    private final Bitmap bitmap;

    public ZebraImageAndroid(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
