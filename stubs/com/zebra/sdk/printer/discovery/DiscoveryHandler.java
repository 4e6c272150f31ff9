// Stand-in for the label printer maker's SDK (not served by any registry): discovery events.
package com.zebra.sdk.printer.discovery;

public interface DiscoveryHandler {
    void foundPrinter(DiscoveredPrinter printer);

    void discoveryFinished();

    void discoveryError(String message);
}
