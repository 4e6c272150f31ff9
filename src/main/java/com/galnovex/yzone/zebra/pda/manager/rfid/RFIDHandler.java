/*
 * A single process-wide handler owns the RFID reader connection. onCreate stores the callback
 * target and, unless a reader is already connected, runs connect on a background thread. connect
 * opens the first listed reader and attaches a listener that turns tag reads into handleTagdata
 * and trigger presses into handleTriggerPress. connect, disconnect and dispose share the object
 * lock, while the listener and the inventory methods read the volatile fields without it.
 */
package com.galnovex.yzone.zebra.pda.manager.rfid;

import android.util.Log;

import com.zebra.rfid.api3.HANDHELD_TRIGGER_EVENT_TYPE;
import com.zebra.rfid.api3.InvalidUsageException;
import com.zebra.rfid.api3.OperationFailureException;
import com.zebra.rfid.api3.RFIDReader;
import com.zebra.rfid.api3.ReaderDevice;
import com.zebra.rfid.api3.Readers;
import com.zebra.rfid.api3.RfidEventsListener;
import com.zebra.rfid.api3.RfidReadEvents;
import com.zebra.rfid.api3.RfidStatusEvents;
import com.zebra.rfid.api3.STATUS_EVENT_TYPE;
import com.zebra.rfid.api3.TagData;

import java.util.List;

/**
 * Finds and connects the handheld's RFID reader, and hands its tag reads and trigger presses to
 * one ResponseHandlerInterface.
 */
public class RFIDHandler {
    private static final String TAG = "RFIDHandler";
    /**
     * At most this many tags are fetched from the reader per read event.
     */
    private static final int MAX_TAGS = 100;
    private static final RFIDHandler INSTANCE = new RFIDHandler();

    /** True while the reader's trigger is held. */
    public static boolean isPressed = false;

    private Readers readers;
    /**
     * Volatile because the listener and the public methods read these from other threads; each
     * reads a field once into a local before using it.
     */
    private volatile ReaderDevice readerDevice;
    private volatile RFIDReader reader;
    private volatile ResponseHandlerInterface responseHandler;

    private final RfidEventsListener eventHandler = new RfidEventsListener() {
        @Override
        public void eventReadNotify(RfidReadEvents e) {
            // Local copies, so a disconnect or dispose that clears the fields mid-call cannot make
            // them null between the check and the use.
            RFIDReader r = reader;
            ResponseHandlerInterface h = responseHandler;
            if (r == null || h == null) {
                return;
            }
            TagData[] tags = r.Actions.getReadTags(MAX_TAGS);
            if (tags != null) {
                h.handleTagdata(tags);
            }
        }

        @Override
        public void eventStatusNotify(RfidStatusEvents e) {
            ResponseHandlerInterface h = responseHandler;
            // Other status events are ignored, and trigger events are dropped while no handler is
            // set, so isPressed is not updated then either.
            if (e.getStatusEventType() == STATUS_EVENT_TYPE.HANDHELD_TRIGGER_EVENT && h != null) {
                boolean pressed = e.getHandheldEvent()
                        == HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED;
                isPressed = pressed;
                h.handleTriggerPress(pressed);
            }
        }
    };

    public static RFIDHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps handler for the reader's events and connects the reader on a background thread; the
     * outcome reaches handler.handleStatusEvents ("Connected: name" on success). When a reader is
     * connected already, that is only reported again.
     */
    public void onCreate(final ResponseHandlerInterface handler) {
        // Each call replaces the handler, so only the latest caller receives tag and trigger
        // events.
        responseHandler = handler;
        final RFIDReader connected = reader;
        if (connected != null && connected.isConnected()) {
            handler.handleStatusEvents("Connected: " + readerDevice.getName());
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.handleStatusEvents(connect());
            }
        }, TAG).start();
    }

    /**
     * Synchronized with disconnect and dispose, so these run one at a time. The fields are set
     * only after the listener and both event kinds are enabled, so isReaderConnected is true only
     * for a fully set-up reader. With an empty list, "No reader found" comes back and the fields
     * stay as they were.
     */
    private synchronized String connect() {
        try {
            if (readers == null) {
                readers = new Readers();
            }
            List<ReaderDevice> list = readers.getAvailableRFIDReaderList();
            if (list.isEmpty()) {
                return "No reader found";
            }
            ReaderDevice device = list.get(0);
            RFIDReader r = device.getRFIDReader();
            if (!r.isConnected()) {
                r.connect();
            }
            r.Events.addEventsListener(eventHandler);
            r.Events.setHandheldEvent(true);
            r.Events.setTagReadEvent(true);
            readerDevice = device;
            reader = r;
            return "Connected: " + device.getName();
        } catch (InvalidUsageException | OperationFailureException e) {
            Log.e(TAG, "connect", e);
            return "Failed to connect: " + e.getMessage();
        }
    }

    /**
     * Does nothing without a reader; errors are only logged, so the caller never learns of them.
     * stopInventory behaves the same way.
     */
    public void performInventory() {
        RFIDReader r = reader;
        if (r == null) {
            return;
        }
        try {
            r.Actions.Inventory.perform();
        } catch (InvalidUsageException | OperationFailureException e) {
            Log.e(TAG, "performInventory", e);
        }
    }

    public void stopInventory() {
        RFIDReader r = reader;
        if (r == null) {
            return;
        }
        try {
            r.Actions.Inventory.stop();
        } catch (InvalidUsageException | OperationFailureException e) {
            Log.e(TAG, "stopInventory", e);
        }
    }

    public boolean isReaderConnected() {
        RFIDReader r = reader;
        return r != null && r.isConnected();
    }

    public synchronized void disconnect() {
        RFIDReader r = reader;
        // The fields are cleared before the reader is touched, so events and inventory calls
        // arriving meanwhile see no reader. The handler and Readers are kept, which lets onCreate
        // connect again.
        reader = null;
        readerDevice = null;
        isPressed = false;
        if (r == null) {
            return;
        }
        r.Events.removeEventsListener(eventHandler);
        try {
            if (r.isConnected()) {
                r.disconnect();
            }
        } catch (InvalidUsageException | OperationFailureException e) {
            Log.e(TAG, "disconnect", e);
        }
    }

    /** Disconnects, lets the reader list go and forgets the handler. */
    public synchronized void dispose() {
        disconnect();
        if (readers != null) {
            readers.dispose();
            readers = null;
        }
        responseHandler = null;
    }

    /**
     * handleStatusEvents runs on onCreate's calling thread when a reader is already connected, and
     * on the background thread otherwise. The other two run on whatever thread the SDK delivers
     * events on.
     */
    public interface ResponseHandlerInterface {
        void handleTagdata(TagData[] tagData);

        void handleTriggerPress(boolean pressed);

        void handleStatusEvents(String status);
    }
}
