/*
 * Writes debug messages under the MtlMap tag. String.valueOf turns a null message into the text
 * "null".
 */
package com.dorrobex.mtlmaplib.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "MtlMap";

    public static void logd(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
