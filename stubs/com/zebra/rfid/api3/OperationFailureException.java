// Stand-in for the RFID reader maker's SDK (not served by any registry; the reader is a device): the reader failed an operation.
package com.zebra.rfid.api3;

public class OperationFailureException extends Exception {
}
