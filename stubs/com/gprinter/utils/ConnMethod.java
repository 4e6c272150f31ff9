// Stand-in for the receipt printer maker's SDK (not served by any registry): how to reach the
// printer.
package com.gprinter.utils;

public enum ConnMethod { BLUETOOTH }
