// Stand-in for the RFID reader maker's SDK (not served by any registry; the reader is a device): how a tag operation ended.
package com.zebra.rfid.api3;

public enum ACCESS_OPERATION_STATUS { ACCESS_SUCCESS }
