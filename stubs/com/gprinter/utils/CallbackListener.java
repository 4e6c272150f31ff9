// Stand-in for the receipt printer maker's SDK (not served by any registry): connection events.
package com.gprinter.utils;

import com.gprinter.bean.PrinterDevices;

public interface CallbackListener {
    void onConnecting();

    void onCheckCommand();

    void onSuccess(PrinterDevices printerDevices);

    void onReceive(byte[] bytes);

    void onFailure();

    void onDisconnect();
}
