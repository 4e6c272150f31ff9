/*
 * Keeps one process-wide context for code that has none of its own.
 */
package com.dorrobex.mtlmaplib.application;

import android.content.Context;

/**
 * Holds the application context for the map module. No Application class is registered for the
 * module, so MtlMap hands the context in when it is built.
 */
public class ESNBaseApplication {

    private static Context sContext;

    public static void setContext(Context context) {
        // Keeps the application context rather than the one given, so no activity is held.
        // getContext returns null until this has been called.
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
