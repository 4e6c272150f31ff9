// Stand-in for the RFID reader maker's SDK (not served by any registry; the reader is a device): what a reader can be told to do, and the tags it has read.
package com.zebra.rfid.api3;

import java.util.ArrayList;
import java.util.List;

public class Actions {
    public final Inventory Inventory;

    private final List<TagData> read = new ArrayList<>();

    Actions(RFIDReader reader) {
        Inventory = new Inventory(reader);
    }

    synchronized void addRead(List<TagData> tags) {
        read.addAll(tags);
    }

    /** Takes up to max of the tags read since the last call, in the order read; null when none. */
    public synchronized TagData[] getReadTags(int max) {
        if (read.isEmpty()) {
            return null;
        }
        List<TagData> taken = read.subList(0, Math.min(max, read.size()));
        TagData[] tags = taken.toArray(new TagData[0]);
        taken.clear();
        return tags;
    }
}
