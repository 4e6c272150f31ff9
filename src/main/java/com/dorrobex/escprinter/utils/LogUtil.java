/*
 * Writes debug messages to the log under the ESCPrinter tag.
 */
package com.dorrobex.escprinter.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "ESCPrinter";

    public static void logd(String msg) {
        Log.d(TAG, msg);
    }
}
