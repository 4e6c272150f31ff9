/*
 * Logs an error to logcat and, once LogCat.init has run, also records it through the adapter's
 * writer as a native entry.
 */
package com.galnovex.mipm.sdk;

import com.galnovex.mipm.sdk.entitys.NativeInfo;

/**
 * Logs to logcat and, once the SDK is started, records the message as a native log entry.
 */
public final class Log {

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
        LogAdapter adapter = LogCat.getAdapter();
        if (adapter != null) {
            // The message and the stack trace are joined by a newline into one ERROR entry, tagged
            // with the caller's tag.
            NativeInfo info = new NativeInfo(android.util.Log.ERROR,
                    msg + "\n" + android.util.Log.getStackTraceString(tr));
            info.setTag(tag);
            adapter.getWriter().println(info, true);
        }
    }
}
