/*
 * Relays the scanner service's result broadcasts as the shared barcode action with data and type,
 * or as the failure action when the code is empty. Unlike the static managers, the receiver
 * belongs to one lazily created instance. init and release must therefore go through getInstance
 * to act on the same receiver. init sends no configuration.
 */
package com.pda.barcode.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

/**
 * 商米PDA扫描配置初始化: the scanner service broadcasts each code it reads
 */
public class SunmiScanManager {

    private static final String ACTION_SCAN_OUTPUT = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";
    private static final String DATA_LABEL = "data";

    private static SunmiScanManager instance;

    private final BroadcastReceiver mResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_SCAN_OUTPUT.equals(intent.getAction())) {
                String barcode = intent.getStringExtra(DATA_LABEL);
                Log.i("pdascan", "SunmiScanManager onReceive: barcode = " + barcode);
                Intent barcodeResult = new Intent();
                if (!TextUtils.isEmpty(barcode)) {
                    barcodeResult.setAction("com.pda.barcode.ACTION_ON_BARCODE_EVENT");
                    barcodeResult.putExtra("data", barcode);
                    // type is forwarded as a String, null when absent.
                    barcodeResult.putExtra("barcodeType", intent.getStringExtra("type"));
                } else {
                    barcodeResult.setAction("com.pda.barcode.ACTION_ON_FAILURE_EVENT");
                }
                context.sendBroadcast(barcodeResult);
            }
        }
    };

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized SunmiScanManager getInstance() {
        if (instance == null) {
            instance = new SunmiScanManager();
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        Log.i("pdascan", "SunmiScanManager init...");
        context.registerReceiver(mResultReceiver, new IntentFilter(ACTION_SCAN_OUTPUT));
    }

    /**
     * 释放资源
     */
    public void release(Context context) {
        try {
            // Unregistering a receiver that was never registered throws; that is ignored, so
            // release can run without init.
            context.unregisterReceiver(mResultReceiver);
        } catch (Exception ignored) {

        }
    }
}
