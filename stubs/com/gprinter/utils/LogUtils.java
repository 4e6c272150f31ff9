// Stand-in for the receipt printer maker's SDK (not served by any registry): its logger.
package com.gprinter.utils;

import android.util.Log;

public class LogUtils {
    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
