// Stand-in for the RFID reader maker's SDK (not served by any registry; the reader is a device): trigger states.
package com.zebra.rfid.api3;

public enum HANDHELD_TRIGGER_EVENT_TYPE { HANDHELD_TRIGGER_PRESSED, HANDHELD_TRIGGER_RELEASED }
