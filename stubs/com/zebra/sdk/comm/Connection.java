// Stand-in for the label printer maker's SDK (not served by any registry): a link to a printer.
package com.zebra.sdk.comm;

public interface Connection {
    void open() throws ConnectionException;

    boolean isConnected();

    void write(byte[] data) throws ConnectionException;
}
