// Stand-in for the hybrid-app engine (not served by any registry): the outcome of an HTTP request.
package com.uzmap.pkg.uzkit.request;

public class HttpResult {

    /** The body as text; for a download, the saved file's path. */
    public String data;
    /** The HTTP status; 0 when no answer came. */
    public int statusCode;
    private final String des;

    HttpResult(int statusCode, String data, String des) {
        this.statusCode = statusCode;
        this.data = data;
        this.des = des;
    }

    public boolean success() {
        return statusCode >= 200 && statusCode < 300;
    }

    /** The status message, or what went wrong. */
    public String getDes() {
        return des;
    }

    @Override
    public String toString() {
        return "HttpResult{statusCode=" + statusCode + ", des=" + des + ", data=" + data + "}";
    }
}
