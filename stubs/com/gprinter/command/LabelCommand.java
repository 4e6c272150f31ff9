// Stand-in for the receipt printer maker's SDK (not served by any registry): the cash-drawer pins.
package com.gprinter.command;

public class LabelCommand {
    /** The drawer kick-out connector pin: F2 is pin 2. */
    public enum FOOT { F2 }
}
