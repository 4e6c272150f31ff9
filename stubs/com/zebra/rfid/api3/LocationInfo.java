// Stand-in for the RFID reader maker's SDK (not served by any registry; the reader is a device): how near a located tag is.
package com.zebra.rfid.api3;

public class LocationInfo {
    private short relativeDistance;

    public short getRelativeDistance() {
        return relativeDistance;
    }
}
