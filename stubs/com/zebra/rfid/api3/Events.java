// Stand-in for the RFID reader maker's SDK (not served by any registry; the reader is a device): which events a reader sends, and to whom.
package com.zebra.rfid.api3;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Events {
    private final List<RfidEventsListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean handheld;
    private volatile boolean tagRead;

    public void addEventsListener(RfidEventsListener listener) {
        listeners.add(listener);
    }

    public void removeEventsListener(RfidEventsListener listener) {
        listeners.remove(listener);
    }

    /** Trigger press and release events. */
    public void setHandheldEvent(boolean enable) {
        handheld = enable;
    }

    /** An event each time tags are read. */
    public void setTagReadEvent(boolean enable) {
        tagRead = enable;
    }

    boolean handheldEnabled() {
        return handheld;
    }

    boolean tagReadEnabled() {
        return tagRead;
    }

    void fireRead(RfidReadEvents e) {
        for (RfidEventsListener l : listeners) {
            l.eventReadNotify(e);
        }
    }

    void fireStatus(RfidStatusEvents e) {
        for (RfidEventsListener l : listeners) {
            l.eventStatusNotify(e);
        }
    }
}
