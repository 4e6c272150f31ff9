/*
 * Writes debug messages under one fixed tag. String.valueOf turns a null message into the text
 * "null".
 */
package com.dorrobex.devlop.uzAMapNavigation;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "UzAMapNavigation";

    public static void logd(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
