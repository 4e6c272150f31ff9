// Stand-in for the RFID reader maker's SDK (not served by any registry; the reader is a device): what was done to a tag besides reading its ID.
package com.zebra.rfid.api3;

public enum ACCESS_OPERATION_CODE { ACCESS_OPERATION_NONE, ACCESS_OPERATION_READ }
