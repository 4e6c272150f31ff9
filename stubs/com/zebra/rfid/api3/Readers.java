// Stand-in for the RFID reader maker's SDK (not served by any registry; the reader is a device): the readers on this handheld. attach() stands for a reader being present.
package com.zebra.rfid.api3;

import java.util.ArrayList;

public class Readers {
    private static ReaderDevice attached;

    /**
     * Makes a reader of that name present (the device side: a test or a run calls it), replacing
     * any other; null leaves none. The returned device's RFIDReader takes tags and the trigger.
     */
    public static synchronized ReaderDevice attach(String name) {
        attached = name == null ? null : new ReaderDevice(name, new RFIDReader(name));
        return attached;
    }

    private boolean disposed;

    public ArrayList<ReaderDevice> getAvailableRFIDReaderList() throws InvalidUsageException {
        if (disposed) {
            throw new InvalidUsageException("Readers disposed");
        }
        ArrayList<ReaderDevice> list = new ArrayList<>();
        synchronized (Readers.class) {
            if (attached != null) {
                list.add(attached);
            }
        }
        return list;
    }

    public void dispose() {
        disposed = true;
    }
}
