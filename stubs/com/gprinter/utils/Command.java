// Stand-in for the receipt printer maker's SDK (not served by any registry): the command set a
// printer speaks.
package com.gprinter.utils;

public enum Command { ESC }
