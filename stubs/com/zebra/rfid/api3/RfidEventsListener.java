// Stand-in for the RFID reader maker's SDK (not served by any registry; the reader is a device): hears a reader's events.
package com.zebra.rfid.api3;

public interface RfidEventsListener {
    /** Tags were read: fetch them with Actions.getReadTags. */
    void eventReadNotify(RfidReadEvents e);

    void eventStatusNotify(RfidStatusEvents e);
}
