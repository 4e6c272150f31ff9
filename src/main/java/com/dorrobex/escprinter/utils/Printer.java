/*
 * Keeps at most one open Bluetooth printer port in static fields. connect runs on the single
 * worker thread: it closes any old port, opens the new one, records it through opened and reports
 * to the device's CallbackListener. close is the one exit path, used by connect, by callers and by
 * the receiver that sees the link drop. getPrinterState queries whatever port is open.
 */
package com.dorrobex.escprinter.utils;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.gprinter.bean.PrinterDevices;
import com.gprinter.io.BluetoothPort;
import com.gprinter.io.PortManager;
import com.gprinter.utils.CallbackListener;
import com.gprinter.utils.Command;

import java.io.IOException;

/**
 * Holds the one printer connection of the app. The port manager is set only while a connection
 * is open: it is null before the first success, and again after a failure, a disconnect (the
 * printer's link dropped) or close.
 */
public class Printer {
    /**
     * All state is static; the instance is only needed to call getPrinterState.
     */
    private static final Printer INSTANCE = new Printer();

    /**
     * These fields are volatile because they are read without the lock, by getPortManager,
     * getPrinterState and the receiver.
     */
    private static volatile PortManager portManager;
    private static volatile PrinterDevices devices;
    /**
     * Non-null exactly while DISCONNECTED is registered. It holds the application context, so the
     * registration does not keep an activity alive.
     */
    private static Context receiverContext;

    /**
     * MAC addresses are compared ignoring case. A disconnect of any other Bluetooth device, or one
     * arriving when no port is open, is ignored.
     */
    private static final BroadcastReceiver DISCONNECTED = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            PrinterDevices open = devices;
            if (device != null && open != null && device.getAddress().equalsIgnoreCase(open.getMacAddress())) {
                close();
            }
        }
    };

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
                // Any earlier connection is closed first, so its listener hears onDisconnect
                // before the new listener hears onConnecting.
                close();
                if (listener != null) {
                    listener.onConnecting();
                }
                BluetoothPort port = new BluetoothPort(printerDevices);
                // openPort runs on the worker thread, so a slow open also delays every task queued
                // after it.
                if (port.openPort()) {
                    opened(port, printerDevices);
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

    /**
     * Synchronized with close, so the port and the device are always stored as a pair.
     */
    private static synchronized void opened(PortManager port, PrinterDevices printerDevices) {
        portManager = port;
        devices = printerDevices;
        // The receiver is registered only when the device carries a context. Without one, a
        // dropped link is not noticed here.
        if (printerDevices.getContext() != null) {
            receiverContext = printerDevices.getContext().getApplicationContext();
            receiverContext.registerReceiver(DISCONNECTED,
                    new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        }
    }

    public static PortManager getPortManager() {
        return portManager;
    }

    /** Closes the open port, if any, and reports the disconnect. */
    public static synchronized void close() {
        // The fields are cleared before the port is closed, so a second close, whether from the
        // receiver or from a caller, returns early. Only the first call reports onDisconnect.
        PortManager port = portManager;
        PrinterDevices closed = devices;
        portManager = null;
        devices = null;
        if (port == null) {
            return;
        }
        if (receiverContext != null) {
            receiverContext.unregisterReceiver(DISCONNECTED);
            receiverContext = null;
        }
        port.closePort();
        if (closed.getCallbackListener() != null) {
            closed.getCallbackListener().onDisconnect();
        }
    }

    public int getPrinterState(Command command) throws IOException {
        // A local copy is read once, so a close on another thread cannot null the port partway
        // through the call. With no port, an IOException is thrown instead.
        PortManager port = portManager;
        if (port == null) {
            throw new IOException("printer not connected");
        }
        return port.getPrinterStatus(command);
    }
}
