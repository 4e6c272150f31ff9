// Stand-in for the RFID reader maker's SDK (not served by any registry; the reader is a device): one reader found.
package com.zebra.rfid.api3;

public class ReaderDevice {
    private final String name;
    private final RFIDReader reader;

    ReaderDevice(String name, RFIDReader reader) {
        this.name = name;
        this.reader = reader;
    }

    public String getName() {
        return name;
    }

    public RFIDReader getRFIDReader() {
        return reader;
    }
}
