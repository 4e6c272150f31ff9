// Stand-in for the label printer maker's SDK (not served by any registry): a bad argument.
package com.zebra.sdk.device;

public class ZebraIllegalArgumentException extends Exception {
    public ZebraIllegalArgumentException(String message) {
        super(message);
    }
}
