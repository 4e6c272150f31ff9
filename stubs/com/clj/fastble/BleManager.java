// Stand-in for the BLE library (not served by any registry): scans through Android's
// BluetoothLeScanner for the configured time. Connection settings are accepted and ignored: the
// module connects to printers through the printer SDK, not through this library.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.List;

public class BleManager {
    private static final BleManager INSTANCE = new BleManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();

    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    private BleScanCallback bleScanCallback;
    private List<BleDevice> found;
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            cancelScan();
        }
    };

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
    }

    public BleManager enableLog(boolean enable) {
        return this;
    }

    public BleManager setReConnectCount(int count, long intervalMillis) {
        return this;
    }

    public BleManager setSplitWriteNum(int num) {
        return this;
    }

    public BleManager setConnectOverTime(long millis) {
        return this;
    }

    public BleManager setOperateTimeout(int millis) {
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    /**
     * Starts a scan that ends by itself after the rule's time, or at cancelScan. Results are
     * delivered on the main thread. A scan while one runs reports onScanStarted(false).
     */
    public void scan(final BleScanCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner leScanner = adapter == null || !adapter.isEnabled()
                ? null : adapter.getBluetoothLeScanner();
        if (leScanner == null || scanCallback != null) {
            callback.onScanStarted(false);
            return;
        }
        scanner = leScanner;
        bleScanCallback = callback;
        found = new ArrayList<>();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onFound(callback, result);
                    }
                });
            }
        };
        scanner.startScan(scanCallback);
        callback.onScanStarted(true);
        handler.postDelayed(timeout, scanRule.getScanTimeOut());
    }

    private void onFound(BleScanCallback callback, ScanResult result) {
        if (callback != bleScanCallback) {
            return;
        }
        String mac = result.getDevice().getAddress();
        for (BleDevice d : found) {
            if (d.getMac().equals(mac)) {
                return;
            }
        }
        BleDevice device = new BleDevice(result.getDevice(), result.getRssi());
        found.add(device);
        callback.onScanning(device);
    }

    public void cancelScan() {
        handler.removeCallbacks(timeout);
        if (scanCallback == null) {
            return;
        }
        try {
            scanner.stopScan(scanCallback);
        } catch (RuntimeException e) {
            // The adapter was turned off meanwhile: the scan has stopped anyway.
        }
        BleScanCallback callback = bleScanCallback;
        List<BleDevice> result = found;
        scanCallback = null;
        bleScanCallback = null;
        found = null;
        callback.onScanFinished(result);
    }
}
