/*
 * Turns the device scanner service's broadcasts into the app's own barcode broadcasts. init
 * registers one shared static receiver for the scanner-output action. Each received intent with
 * extras is re-sent either as a barcode event carrying the text and code type, or as a failure
 * event when the text is empty. release unregisters that same receiver, so it should be given a
 * context on which init registered it.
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
 * 小邦PDA扫描配置初始化
 */
public class XiaoBangScanManager {

    private static final String DATA_LABEL = "scannerdata";
    private static final String ACTION_SCAN_OUTPUT = "com.android.server.scannerservice.broadcast";

    private static BroadcastReceiver mResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("pdascan", "HIKScanManager onReceive.....");
            final String action = intent.getAction();
            if (ACTION_SCAN_OUTPUT.equals(action)) {
                Bundle bundle = intent.getExtras();
                // An intent without extras is dropped, and no event of either kind is sent.
                if (null != bundle) {
                    String barcode = bundle.getString(DATA_LABEL);
                    Log.i("pdascan", "onReceive: barcode = " + barcode);
                    // The code type comes from the same extras and may be null, in which case it
                    // is forwarded as-is.
                    String codeType = intent.getStringExtra("codeTypeName");
                    if (!TextUtils.isEmpty(barcode)) {
                        Intent barcodeResult = new Intent();
                        barcodeResult.setAction("com.pda.barcode.ACTION_ON_BARCODE_EVENT");
                        barcodeResult.putExtra("data", barcode);
                        barcodeResult.putExtra("barcodeType", codeType);
                        context.sendBroadcast(barcodeResult);
                    } else {
                        // A null or empty barcode yields a failure broadcast that carries no data.
                        Intent barcodeResult = new Intent();
                        barcodeResult.setAction("com.pda.barcode.ACTION_ON_FAILURE_EVENT");
                        context.sendBroadcast(barcodeResult);
                    }
                }
            }
        }
    };

    /**
     * 初始化
     */
    public static void init(Context context) {
        Log.i("pdascan", "XiaoBangScanManager init...");
        registerReceiver(context);
    }

    /**
     * 注册广播
     */
    private static void registerReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter(ACTION_SCAN_OUTPUT);
        context.registerReceiver(mResultReceiver, intentFilter);
    }

    /**
     * 释放资源
     */
    public static void release(Context context) {
       unRegisterReceiver(context);
    }

    /**
     * 注销广播
     */
    private static void unRegisterReceiver(Context context) {
        // unregisterReceiver throws when the receiver is not registered, for example on release
        // without init or on a second release; swallowing that lets release be called at any time.
        try {
            context.unregisterReceiver(mResultReceiver);
        } catch (Exception ignored) {

        }
    }
}
