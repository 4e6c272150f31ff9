// Stand-in for the BLE library (not served by any registry): scan events, on the main thread.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    /** Each device once, when it is first seen. */
    public abstract void onScanning(BleDevice bleDevice);

    /** Every device seen during the scan, in the order they were found. */
    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
