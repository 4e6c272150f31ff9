/*
 * Holds the single LogAdapter for the process. init creates it once, and Log and insertAction read
 * it through the volatile field; until init runs, Log writes only to logcat and actions are
 * dropped.
 */
package com.galnovex.mipm.sdk;

import android.content.Context;

import com.galnovex.mipm.sdk.common.AppInfo;
import com.galnovex.mipm.sdk.common.SettingsStore;
import com.galnovex.mipm.sdk.common.action.Action;
import com.galnovex.mipm.sdk.db.LogDatabase;
import com.galnovex.mipm.sdk.web.WebDebugHelper;

/**
 * The SDK's entry: init starts it once per process.
 */
public final class LogCat {

    private static volatile LogAdapter adapter;

    /**
     * Keeps the application context, creates the adapter (log file writer and query executor),
     * restores the saved WebView debugging choice and prunes old rows on the executor.
     */
    public static synchronized void init(Context context) {
        // init is synchronized, so concurrent calls create one adapter; later calls keep the first
        // context and do nothing.
        if (adapter != null) {
            return;
        }
        AppInfo.init(context);
        final Context appContext = context.getApplicationContext();
        adapter = new LogAdapter(appContext);
        WebDebugHelper.setDebugEnabled(appContext, SettingsStore.getInstance().isDevtoolEnabled(), false);
        adapter.getExecutor().submit(new Action() {
            @Override
            public void execute() {
                // 0 takes the database's default age
                LogDatabase.getInstance(appContext).deleteOlderThan(0);
            }
        });
    }

    /**
     * Null before init.
     */
    public static LogAdapter getAdapter() {
        return adapter;
    }

    /**
     * Queues the action on the adapter's executor. Before init there is nowhere to run it, and it
     * is dropped.
     */
    public static void insertAction(Action action) {
        // Reads the volatile field once, so the null check and the submit use the same adapter.
        LogAdapter current = adapter;
        if (current != null) {
            current.getExecutor().submit(action);
        }
    }
}
