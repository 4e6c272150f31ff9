/*
 * Thin wrappers over android.util.Log; the one-argument logd uses the fixed tag "YZone", and the
 * others take the caller's tag.
 */
package com.galnovex.yzone.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "YZone";

    public static void logd(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logd(String msg) {
        Log.d(TAG, msg);
    }

    public static void loge(String tag, String msg) {
        Log.e(tag, msg);
    }
}
