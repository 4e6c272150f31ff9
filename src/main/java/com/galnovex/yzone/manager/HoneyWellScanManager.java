/*
 * Claims the device imager through the data collection service, using the default profile and
 * properties that make it deliver each decode as a broadcast of this app's own action. Those
 * broadcasts are then relayed as the common barcode or failure events. release sends the matching
 * release broadcast and unregisters the receiver.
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
 * 霍尼韦尔PDA扫描配置初始化: the scanner is claimed with the data intent switched on
 */
public class HoneyWellScanManager {

    private static final String ACTION_SCAN_OUTPUT = "com.galnovex.yzone.honeywell.BARCODE_DATA";
    private static final String DATA_LABEL = "data";
    private static final String DATA_COLLECTION_SERVICE = "com.intermec.datacollectionservice";

    private static BroadcastReceiver mResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_SCAN_OUTPUT.equals(intent.getAction())) {
                String barcode = intent.getStringExtra(DATA_LABEL);
                Log.i("pdascan", "HoneyWellScanManager onReceive: barcode = " + barcode);
                Intent barcodeResult = new Intent();
                if (!TextUtils.isEmpty(barcode)) {
                    barcodeResult.setAction("com.pda.barcode.ACTION_ON_BARCODE_EVENT");
                    barcodeResult.putExtra("data", barcode);
                    // The code id extra is forwarded as the type and is null when that extra is
                    // absent.
                    barcodeResult.putExtra("barcodeType", intent.getStringExtra("codeId"));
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
        Log.i("pdascan", "HoneyWellScanManager init...");
        // These properties switch on the data intent and name its action, which must stay equal to
        // the action the receiver below filters on.
        Bundle properties = new Bundle();
        properties.putBoolean("DPR_DATA_INTENT", true);
        properties.putString("DPR_DATA_INTENT_ACTION", ACTION_SCAN_OUTPUT);
        Intent claim = new Intent("com.honeywell.aidc.action.ACTION_CLAIM_SCANNER");
        // Setting the package makes the claim go only to the data collection service.
        claim.setPackage(DATA_COLLECTION_SERVICE);
        claim.putExtra("com.honeywell.aidc.extra.EXTRA_SCANNER", "dcs.scanner.imager");
        claim.putExtra("com.honeywell.aidc.extra.EXTRA_PROFILE", "DEFAULT");
        claim.putExtra("com.honeywell.aidc.extra.EXTRA_PROPERTIES", properties);
        context.sendBroadcast(claim);
        context.registerReceiver(mResultReceiver, new IntentFilter(ACTION_SCAN_OUTPUT));
    }

    /**
     * 释放资源
     */
    public static void release(Context context) {
        Intent release = new Intent("com.honeywell.aidc.action.ACTION_RELEASE_SCANNER");
        release.setPackage(DATA_COLLECTION_SERVICE);
        context.sendBroadcast(release);
        // Unregistering a receiver that was never registered throws IllegalArgumentException. It
        // is swallowed so that release can be called without a prior init.
        try {
            context.unregisterReceiver(mResultReceiver);
        } catch (Exception ignored) {

        }
    }
}
