// Stand-in for the label printer maker's SDK (not served by any registry): gives the printer on an
// open connection. This stand-in speaks ZPL only.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

public class ZebraPrinterFactory {

    public static ZebraPrinter getInstance(Connection connection)
            throws ConnectionException, ZebraPrinterLanguageUnknownException {
        if (!connection.isConnected()) {
            throw new ConnectionException("Connection is not open");
        }
        return new ZebraPrinter(connection);
    }
}
