// Stand-in for the hybrid-app engine (not served by any registry): receives an HTTP request's
// progress and outcome (on a worker thread).
package com.uzmap.pkg.uzkit.request;

public abstract class RequestCallback {

    public RequestCallback() {
    }

    public abstract void onFinish(HttpResult result);

    /** percent runs from 0 to 100 (0 while the length is unknown). */
    public void onProgress(long bytes, double percent) {
    }
}
