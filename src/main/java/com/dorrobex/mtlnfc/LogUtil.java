/*
 * Writes debug messages under the mtlnfc tag, passing each message to Log.d unchanged.
 */
package com.dorrobex.mtlnfc;

import android.util.Log;

/**
 * Debug logging for the NFC module.
 */
public class LogUtil {
    private static final String TAG = "mtlnfc";

    public static void logd(String msg) {
        Log.d(TAG, msg);
    }
}
