/*
 * Wraps Toast for short messages shown to the user.
 */
package com.galnovex.yzone.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /** Shows a short toast; call it on a thread that has a Looper. */
    public static void showToast(Context context, String msg) {
        // A null context or message shows nothing instead of throwing.
        if (context == null || msg == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
