// Stand-in for the label printer maker's SDK (not served by any registry): a printer found.
package com.zebra.sdk.printer.discovery;

public class DiscoveredPrinter {
    public final String address;

    public DiscoveredPrinter(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return address;
    }
}
