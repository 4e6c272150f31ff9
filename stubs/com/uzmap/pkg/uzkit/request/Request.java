// Stand-in for the hybrid-app engine (not served by any registry): one HTTP request and its
// callbacks.
package com.uzmap.pkg.uzkit.request;

import com.uzmap.pkg.uzkit.fineHttp.RequestParam;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Request {

    private final RequestParam mParam;
    private final List<RequestCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private int mMinGapTime;
    private long mLastReport;

    Request(RequestParam param) {
        mParam = param;
    }

    public void addCallback(RequestCallback callback) {
        if (callback != null) {
            mCallbacks.add(callback);
        }
    }

    /** The least gap, in milliseconds, between two progress reports. */
    public void setMinGapTime(int millis) {
        mMinGapTime = millis;
    }

    RequestParam param() {
        return mParam;
    }

    void progress(long bytes, long total) {
        long now = System.currentTimeMillis();
        boolean done = total > 0 && bytes >= total;
        if (!done && now - mLastReport < mMinGapTime) {
            return;
        }
        mLastReport = now;
        double percent = total > 0 ? bytes * 100.0 / total : 0;
        for (RequestCallback callback : mCallbacks) {
            callback.onProgress(bytes, percent);
        }
    }

    void finish(HttpResult result) {
        for (RequestCallback callback : mCallbacks) {
            callback.onFinish(result);
        }
    }
}
