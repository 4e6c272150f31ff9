// Stand-in for the label printer maker's SDK (not served by any registry): the printer's command
// language could not be told.
package com.zebra.sdk.printer;

public class ZebraPrinterLanguageUnknownException extends Exception {
}
