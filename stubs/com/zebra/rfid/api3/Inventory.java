// Stand-in for the RFID reader maker's SDK (not served by any registry; the reader is a device): reading the tags in the field until stopped.
package com.zebra.rfid.api3;

public class Inventory {
    private final RFIDReader reader;
    private volatile boolean running;

    Inventory(RFIDReader reader) {
        this.reader = reader;
    }

    public void perform() throws InvalidUsageException, OperationFailureException {
        if (!reader.isConnected()) {
            throw new InvalidUsageException("Reader not connected");
        }
        running = true;
    }

    public void stop() throws InvalidUsageException, OperationFailureException {
        if (!reader.isConnected()) {
            throw new InvalidUsageException("Reader not connected");
        }
        running = false;
    }

    boolean isRunning() {
        return running;
    }

    void stopReading() {
        running = false;
    }
}
