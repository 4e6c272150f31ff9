// Stand-in for the RFID reader maker's SDK (not served by any registry; the reader is a device): a status event, such as the trigger.
package com.zebra.rfid.api3;

public class RfidStatusEvents {
    private final STATUS_EVENT_TYPE type;
    private final HANDHELD_TRIGGER_EVENT_TYPE handheldEvent;

    RfidStatusEvents(STATUS_EVENT_TYPE type, HANDHELD_TRIGGER_EVENT_TYPE handheldEvent) {
        this.type = type;
        this.handheldEvent = handheldEvent;
    }

    public STATUS_EVENT_TYPE getStatusEventType() {
        return type;
    }

    /** Set for HANDHELD_TRIGGER_EVENT. */
    public HANDHELD_TRIGGER_EVENT_TYPE getHandheldEvent() {
        return handheldEvent;
    }
}
