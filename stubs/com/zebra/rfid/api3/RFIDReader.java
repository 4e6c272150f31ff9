// Stand-in for the RFID reader maker's SDK (not served by any registry; the reader is a device): a reader. present, pressTrigger and releaseTrigger are the device side: the tags in its field and its trigger.
package com.zebra.rfid.api3;

import java.util.ArrayList;
import java.util.List;

public class RFIDReader {
    private final String name;
    private boolean connected;

    public final Events Events = new Events();
    public final Actions Actions = new Actions(this);

    RFIDReader(String name) {
        this.name = name;
    }

    public synchronized void connect() throws InvalidUsageException, OperationFailureException {
        if (connected) {
            throw new InvalidUsageException("Reader " + name + " already connected");
        }
        connected = true;
    }

    public synchronized void disconnect() throws InvalidUsageException, OperationFailureException {
        if (!connected) {
            throw new InvalidUsageException("Reader " + name + " not connected");
        }
        Actions.Inventory.stopReading();
        connected = false;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /** The device side: these tags come into the field and are read once if an inventory runs. */
    public void present(String... tagIds) {
        if (!isConnected() || !Actions.Inventory.isRunning()) {
            return;
        }
        List<TagData> read = new ArrayList<>();
        for (String id : tagIds) {
            read.add(new TagData(id));
        }
        Actions.addRead(read);
        if (Events.tagReadEnabled()) {
            Events.fireRead(new RfidReadEvents());
        }
    }

    /** The device side: the trigger is pressed. */
    public void pressTrigger() {
        trigger(HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED);
    }

    /** The device side: the trigger is released. */
    public void releaseTrigger() {
        trigger(HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_RELEASED);
    }

    private void trigger(HANDHELD_TRIGGER_EVENT_TYPE type) {
        if (isConnected() && Events.handheldEnabled()) {
            Events.fireStatus(new RfidStatusEvents(STATUS_EVENT_TYPE.HANDHELD_TRIGGER_EVENT, type));
        }
    }
}
