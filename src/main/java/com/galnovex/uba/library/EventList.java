/*
 * Process-wide singleton holding JSON event objects that callers append, read and clear. The
 * copy-on-write list lets a reader iterate a stable snapshot while other threads add or clear.
 */
package com.galnovex.uba.library;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

class EventList {
    private static volatile EventList mInstance;

    private CopyOnWriteArrayList<JSONObject> mList = new CopyOnWriteArrayList<>();

    private EventList() {
    }

    /**
     * Double-checked locking; the volatile field makes sure other threads see a fully built
     * instance.
     */
    public static EventList getInstance() {
        if (mInstance == null) {
            synchronized (EventList.class) {
                if (mInstance == null) {
                    mInstance = new EventList();
                }
            }
        }
        return mInstance;
    }

    public void addList(JSONObject object) {
        mList.add(object);
    }

    public void clearList() {
        mList.clear();
    }

    /**
     * Returns the live shared list, not a copy, so a caller's changes affect every other user.
     */
    public CopyOnWriteArrayList<JSONObject> getList() {
        return mList;
    }

}
