/*
 * Callbacks for a Bluetooth printer's scan and connection steps; onConnected carries the device's
 * name and MAC address.
 */
package com.dorrobex.escprinter;

/**
 * Scan and connection events that ESCPrinter passes on to the script's event listener.
 */
public interface PrintListener {
    void onScanStarted();

    void onScanning();

    void onScanFinished();

    void onDisconnect();

    void onConnected(String blueName, String macAddress);

    void onFailure();
}
