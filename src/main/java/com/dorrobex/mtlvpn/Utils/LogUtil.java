/*
 * Writes debug messages under the mtlvpn tag, passing each message to Log.d unchanged.
 */
package com.dorrobex.mtlvpn.Utils;

import android.util.Log;

/**
 * Debug logging for the VPN module.
 */
public class LogUtil {
    private static final String TAG = "mtlvpn";

    public static void logd(String msg) {
        Log.d(TAG, msg);
    }
}
