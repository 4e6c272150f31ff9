// Stand-in for the hybrid-app engine's shared services (not served by any registry): logging, the
// publish host, the privacy switch and the process-wide global data.
package com.deepe.sdk;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebShare {

    private static final Map<String, Object> GLOBAL_DATA = new ConcurrentHashMap<>();
    private static volatile String sPublishHost;
    private static volatile boolean sPrivacyUpdateEnabled;

    /** level is an android.util.Log priority; lower levels log as debug. */
    public static void deliverLog(int level, String msg) {
        Log.println(level < Log.VERBOSE || level > Log.ASSERT ? Log.DEBUG : level, "WebShare", String.valueOf(msg));
    }

    public static void setPublishHost(String host) {
        sPublishHost = host;
    }

    public static void setPrivacyUpdateEnabled(boolean enabled) {
        sPrivacyUpdateEnabled = enabled;
    }

    /** A null value removes the key. */
    public static void setGlobalData(String key, Object value) {
        if (value == null) {
            GLOBAL_DATA.remove(key);
        } else {
            GLOBAL_DATA.put(key, value);
        }
    }

    /** null when absent. */
    public static Object getGlobalData(String key) {
        return key == null ? null : GLOBAL_DATA.get(key);
    }
}
