// Stand-in for the receipt printer maker's SDK (not served by any registry): an open link to a
// printer.
package com.gprinter.io;

import com.gprinter.utils.Command;

import java.io.IOException;

public abstract class PortManager {

    public abstract boolean openPort();

    public abstract boolean closePort();

    /** Sends the bytes at once; true when all of them were written. */
    public abstract boolean writeDataImmediately(byte[] data) throws IOException;

    /**
     * Asks the printer for its real-time status: 0 ready, -1 no answer, -2 out of paper, -3 cover
     * open, -4 any other error.
     */
    public abstract int getPrinterStatus(Command command) throws IOException;

    public abstract Command getCommand();
}
