// Stand-in for the RFID reader maker's SDK (not served by any registry; the reader is a device): a call the reader's state does not allow.
package com.zebra.rfid.api3;

public class InvalidUsageException extends Exception {
    public InvalidUsageException(String message) {
        super(message);
    }
}
