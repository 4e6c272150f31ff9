/*
 * Turns a device scanner's decode broadcast into the app's common barcode broadcasts. init
 * registers one static receiver for the decode action. Each scan with text is re-sent as a barcode
 * event carrying the data and type. An empty or missing barcode is re-sent as a failure event.
 */
package com.galnovex.yzone.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

/**
 * alps PDA扫描配置初始化
 */
public class AlpsScanManager {

    private static final String ACTION_SCAN_OUTPUT = "android.intent.ACTION_DECODE_DATA";
    private static final String DATA_LABEL = "barcode_string";

    private static BroadcastReceiver mResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_SCAN_OUTPUT.equals(intent.getAction())) {
                String barcode = intent.getStringExtra(DATA_LABEL);
                Log.i("pdascan", "AlpsScanManager onReceive: barcode = " + barcode);
                Intent barcodeResult = new Intent();
                if (!TextUtils.isEmpty(barcode)) {
                    barcodeResult.setAction("com.pda.barcode.ACTION_ON_BARCODE_EVENT");
                    barcodeResult.putExtra("data", barcode);
                    // The type arrives as a byte extra and is forwarded as its decimal text; a
                    // missing extra gives "0".
                    barcodeResult.putExtra("barcodeType", String.valueOf(intent.getByteExtra("barcodeType", (byte) 0)));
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
        Log.i("pdascan", "AlpsScanManager init...");
        // The receiver is static, so every context passed here delivers to the same handler
        // instance.
        context.registerReceiver(mResultReceiver, new IntentFilter(ACTION_SCAN_OUTPUT));
    }
}
