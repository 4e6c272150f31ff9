// Stand-in for the hybrid-app engine (not served by any registry): a request that saves the
// answer's body to a file.
package com.uzmap.pkg.uzkit.request;

import com.uzmap.pkg.uzkit.fineHttp.RequestParam;

public class HttpDownload extends Request {

    private volatile String mSavePath;

    HttpDownload(RequestParam param) {
        super(param);
    }

    /** The saved file's path, once the download finished. */
    public String getSavePath() {
        return mSavePath;
    }

    void setSavePath(String path) {
        mSavePath = path;
    }
}
