/*
 * Web resource load failure built on WebInfo and defaulting to Log.ERROR. It is keyed by url,
 * reason and status code rather than timing. It serializes as a message plus a "status, reason"
 * text; for example, 404 and "Not Found" give "404, Not Found".
 */
package com.galnovex.mipm.sdk.entitys;

import android.util.Log;

import com.galnovex.mipm.sdk.common.JsonBuilder;

/**
 * Web 资源加载 错误信息
 */

public class WebErrInfo extends WebInfo {
    
    public int statusCode;
    public String reason;

    public WebErrInfo(int level, String url) {
        super(level, url);
    }
    
    public WebErrInfo(String host) {
        super(Log.ERROR, host);
    }

    @Override
    public final long dataID() {
        return (url != null ? url.hashCode() : 0) + (reason != null ? reason.hashCode() : 0)
                + statusCode;
    }

    @Override
    public Object getContent() {
        JsonBuilder jb = new JsonBuilder();
        jb.put("c", "Faild to load resource: " + url);
        jb.put("r", statusCode + ", " + reason);
        return jb;
    }
}
