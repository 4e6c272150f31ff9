// Stand-in for the RFID reader maker's SDK (not served by any registry; the reader is a device): one tag read. Tags read by a plain inventory carry their ID only.
package com.zebra.rfid.api3;

public class TagData {
    private final String tagID;

    /** Set when isContainsLocationInfo() is true. */
    public LocationInfo LocationInfo;

    TagData(String tagID) {
        this.tagID = tagID;
    }

    public String getTagID() {
        return tagID;
    }

    public ACCESS_OPERATION_CODE getOpCode() {
        return ACCESS_OPERATION_CODE.ACCESS_OPERATION_NONE;
    }

    public ACCESS_OPERATION_STATUS getOpStatus() {
        return null;
    }

    /** The data a read operation returned; empty without one. */
    public String getMemoryBankData() {
        return "";
    }

    public boolean isContainsLocationInfo() {
        return LocationInfo != null;
    }
}
