// Stand-in for the BLE library (not served by any registry): one device a scan found.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    private final BluetoothDevice device;
    private final int rssi;

    public BleDevice(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    /** The advertised name, or null when the device has none (or it may not be read). */
    public String getName() {
        try {
            return device.getName();
        } catch (SecurityException e) {
            return null;
        }
    }

    public String getMac() {
        return device.getAddress();
    }

    public int getRssi() {
        return rssi;
    }
}
