// Stand-in for the RFID reader maker's SDK (not served by any registry; the reader is a device): tags were read.
package com.zebra.rfid.api3;

public class RfidReadEvents {
}
