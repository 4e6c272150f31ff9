/*
 * Puts the handheld's scanner into a mode set by a config broadcast, then relays each of its
 * result broadcasts under one of two actions shared by all the scan managers: a barcode event
 * carrying data and barcodeType, or a failure event. The receiver is one static instance, so init
 * and release must be given the same Context for unregistering to find it.
 */
package com.galnovex.yzone.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

/**
 * 新大陆PDA扫描配置初始化: the scanner is set to broadcast output
 */
public class NewlandScanManager {

    private static final String ACTION_SCAN_OUTPUT = "nlscan.action.SCANNER_RESULT";
    private static final String DATA_LABEL = "SCAN_BARCODE1";

    private static BroadcastReceiver mResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_SCAN_OUTPUT.equals(intent.getAction())) {
                String barcode = intent.getStringExtra(DATA_LABEL);
                Log.i("pdascan", "NewlandScanManager onReceive: barcode = " + barcode);
                Intent barcodeResult = new Intent();
                // A null or empty barcode becomes the failure action, sent with no extras.
                if (!TextUtils.isEmpty(barcode)) {
                    barcodeResult.setAction("com.pda.barcode.ACTION_ON_BARCODE_EVENT");
                    barcodeResult.putExtra("data", barcode);
                    // The scanner gives the type as an int; a missing extra yields -1, forwarded
                    // as the string "-1".
                    barcodeResult.putExtra("barcodeType", String.valueOf(intent.getIntExtra("SCAN_BARCODE_TYPE", -1)));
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
        Log.i("pdascan", "NewlandScanManager init...");
        Intent config = new Intent("ACTION_BAR_SCANCFG");
        config.putExtra("EXTRA_SCAN_MODE", 3);
        context.sendBroadcast(config);
        // sendBroadcast returns nothing, so init cannot tell whether the scanner applied the mode.
        context.registerReceiver(mResultReceiver, new IntentFilter(ACTION_SCAN_OUTPUT));
    }

    /**
     * 释放资源
     */
    public static void release(Context context) {
        try {
            // Unregistering a receiver that is not registered throws; that is swallowed, so
            // release can run before init or twice.
            context.unregisterReceiver(mResultReceiver);
        } catch (Exception ignored) {

        }
    }
}
