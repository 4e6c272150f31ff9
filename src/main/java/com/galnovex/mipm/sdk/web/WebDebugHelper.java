/*
 * Turns WebView contents debugging on or off for every WebView in the process. When store is true,
 * it also saves the choice through SettingsStore.setDevtoolEnabled.
 */
package com.galnovex.mipm.sdk.web;

import android.content.Context;
import android.webkit.WebView;

import com.galnovex.mipm.sdk.common.SettingsStore;

/**
 * Web 开发调试助手
 */

public class WebDebugHelper {

    public static void setDebugEnabled(Context context, boolean enabled, boolean store) {
        Context appContext = context.getApplicationContext();
        WebView.setWebContentsDebuggingEnabled(enabled);
        if (store) {
            SettingsStore.getInstance().setDevtoolEnabled(enabled);
        }
    }
}
