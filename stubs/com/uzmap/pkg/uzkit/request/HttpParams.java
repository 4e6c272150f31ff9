// Stand-in for the hybrid-app engine (not served by any registry): turns request parameters into a
// request.
package com.uzmap.pkg.uzkit.request;

import com.uzmap.pkg.uzkit.fineHttp.RequestParam;

public class HttpParams {

    /** Method 5 gives an HttpDownload. */
    public static Request toRequest(RequestParam param, APICloudHttpClient client) {
        return param.getMethod() == 5 ? new HttpDownload(param) : new Request(param);
    }
}
