// Stand-in for the RFID reader maker's SDK (not served by any registry; the reader is a device): kinds of status event.
package com.zebra.rfid.api3;

public enum STATUS_EVENT_TYPE { HANDHELD_TRIGGER_EVENT }
