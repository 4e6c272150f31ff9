/*
 * Static checks on the default Bluetooth adapter, which is null on a device without Bluetooth,
 * plus a request to turn it on.
 */
package com.galnovex.yzone.util;

import android.bluetooth.BluetoothAdapter;

public class BluetoothUtil {

    public static boolean isBluetoothSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Asks the adapter to turn on; it does not wait for it. */
    public static void openBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            try {
                // enable may throw SecurityException when a Bluetooth permission is missing; it is
                // logged and the request dropped.
                adapter.enable();
            } catch (SecurityException e) {
                LogUtil.loge("BluetoothUtil", "enable: " + e.getMessage());
            }
        }
    }
}
