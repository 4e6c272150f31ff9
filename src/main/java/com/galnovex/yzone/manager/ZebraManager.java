/*
 * Sends DataWedge a profile named after this app's package and bound to all of its activities. The
 * profile's intent output broadcasts scans with an app-specific action. init then registers a
 * receiver for exactly that action. Each scan is re-sent as the shared barcode action with the
 * data string and label type, or as the failure action when the string is empty.
 */
package com.galnovex.yzone.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * 斑马PDA扫描配置初始化: a DataWedge profile sends the scans to this app as broadcasts
 */
public class ZebraManager {

    /**
     * Must stay equal to the profile's intent_action, because both the DataWedge output and the
     * receiver filter use this constant.
     */
    private static final String ACTION_SCAN_OUTPUT = "com.galnovex.yzone.zebra.SCAN";
    private static final String DATA_LABEL = "com.symbol.datawedge.data_string";

    private static BroadcastReceiver mResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_SCAN_OUTPUT.equals(intent.getAction())) {
                String barcode = intent.getStringExtra(DATA_LABEL);
                Log.i("pdascan", "ZebraManager onReceive: barcode = " + barcode);
                Intent barcodeResult = new Intent();
                if (!TextUtils.isEmpty(barcode)) {
                    barcodeResult.setAction("com.pda.barcode.ACTION_ON_BARCODE_EVENT");
                    barcodeResult.putExtra("data", barcode);
                    // label_type is forwarded as given; it is null when DataWedge omits it.
                    barcodeResult.putExtra("barcodeType", intent.getStringExtra("com.symbol.datawedge.label_type"));
                } else {
                    barcodeResult.setAction("com.pda.barcode.ACTION_ON_FAILURE_EVENT");
                }
                context.sendBroadcast(barcodeResult);
            }
        }
    };

    /**
     * 初始化
     */
    public static void init(Context context) {
        Log.i("pdascan", "ZebraManager init...");
        Bundle app = new Bundle();
        app.putString("PACKAGE_NAME", context.getPackageName());
        // "*" binds every activity of this package to the profile.
        app.putStringArray("ACTIVITY_LIST", new String[]{"*"});
        Bundle params = new Bundle();
        params.putString("intent_output_enabled", "true");
        params.putString("intent_action", ACTION_SCAN_OUTPUT);
        params.putString("intent_delivery", "2");
        Bundle plugin = new Bundle();
        plugin.putString("PLUGIN_NAME", "INTENT");
        plugin.putString("RESET_CONFIG", "true");
        plugin.putBundle("PARAM_LIST", params);
        Bundle profile = new Bundle();
        // The profile name equals the package name, so each app on the device gets its own profile
        // and does not overwrite another's.
        profile.putString("PROFILE_NAME", context.getPackageName());
        profile.putString("PROFILE_ENABLED", "true");
        profile.putString("CONFIG_MODE", "CREATE_IF_NOT_EXIST");
        profile.putParcelableArray("APP_LIST", new Bundle[]{app});
        profile.putBundle("PLUGIN_CONFIG", plugin);
        Intent config = new Intent("com.symbol.datawedge.api.ACTION");
        // The whole nested profile goes as one SET_CONFIG extra. No result is read back here, so a
        // rejected config shows only as scans that never arrive.
        config.putExtra("com.symbol.datawedge.api.SET_CONFIG", profile);
        context.sendBroadcast(config);
        context.registerReceiver(mResultReceiver, new IntentFilter(ACTION_SCAN_OUTPUT));
    }

    /**
     * 释放资源
     */
    public static void release(Context context) {
        try {
            // A receiver that was never registered makes unregisterReceiver throw; that is
            // ignored, so release can run without init.
            context.unregisterReceiver(mResultReceiver);
        } catch (Exception ignored) {

        }
    }
}
