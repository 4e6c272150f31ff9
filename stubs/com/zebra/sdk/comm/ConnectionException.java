// Stand-in for the label printer maker's SDK (not served by any registry): a link that failed.
package com.zebra.sdk.comm;

public class ConnectionException extends Exception {
    public ConnectionException(String message) {
        super(message);
    }
}
