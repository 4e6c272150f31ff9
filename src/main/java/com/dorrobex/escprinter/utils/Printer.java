package com.dorrobex.escprinter.utils;

import com.gprinter.bean.PrinterDevices;
import com.gprinter.io.BluetoothPort;
import com.gprinter.io.PortManager;
import com.gprinter.utils.CallbackListener;
import com.gprinter.utils.Command;

import java.io.IOException;

/**
 * Holds the one printer connection of the app. The port manager is set only while a connection
 * is open: it is null before the first success, and again after a failure or close.
 */
public class Printer {
    private static final Printer INSTANCE = new Printer();

    private static volatile PortManager portManager;
    private static volatile PrinterDevices devices;

    public static Printer getInstance() {
        return INSTANCE;
    }

    /**
     * Opens a Bluetooth port to the device's MAC on the background task queue and tells the
     * device's CallbackListener the outcome.
     */
    public static void connect(final PrinterDevices printerDevices) {
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallbackListener listener = printerDevices.getCallbackListener();
                close();
                if (listener != null) {
                    listener.onConnecting();
                }
                BluetoothPort port = new BluetoothPort(printerDevices);
                if (port.openPort()) {
                    portManager = port;
                    devices = printerDevices;
                    if (listener != null) {
                        listener.onSuccess(printerDevices);
                    }
                } else {
                    portManager = null;
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            }
        });
    }

    public static PortManager getPortManager() {
        return portManager;
    }

    /** Closes the open port, if any, and reports the disconnect. */
    public static void close() {
        PortManager port = portManager;
        PrinterDevices closed = devices;
        portManager = null;
        devices = null;
        if (port == null) {
            return;
        }
        port.closePort();
        if (closed.getCallbackListener() != null) {
            closed.getCallbackListener().onDisconnect();
        }
    }

    public int getPrinterState(Command command) throws IOException {
        PortManager port = portManager;
        if (port == null) {
            throw new IOException("printer not connected");
        }
        return port.getPrinterStatus(command);
    }
}
