// Stand-in for the label printer maker's SDK (not served by any registry): a printer found over
// Bluetooth, with the name it shows.
package com.zebra.sdk.printer.discovery;

public class DiscoveredPrinterBluetooth extends DiscoveredPrinter {
    public final String friendlyName;

    public DiscoveredPrinterBluetooth(String address, String friendlyName) {
        super(address);
        this.friendlyName = friendlyName;
    }

    @Override
    public String toString() {
        return address + " (" + friendlyName + ")";
    }
}
