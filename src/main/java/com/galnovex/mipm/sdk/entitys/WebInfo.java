/*
 * Web page timing record of type "web" holding a url and start, end and cost times. dataID adds
 * costTime to the url hash, so the same url loaded with a different cost gets a different ID.
 */
package com.galnovex.mipm.sdk.entitys;

import android.util.Log;

import com.galnovex.mipm.sdk.common.JsonBuilder;

/**
 * Web 信息
 */

public class WebInfo extends LogInfo {
    // 性能
    public long startTime;
    public long endTime;
    public long costTime;

    public String url;

    public WebInfo(String host) {
        this(Log.INFO, host);
    }

    public WebInfo(int level, String host) {
        super(level, "web");
        // The host argument is stored as url, and this url is what subclasses key and print.
        url = host;
    }

    @Override
    public long dataID() {
        return costTime + (url != null ? url.hashCode() : 0);
    }

    @Override
    public Object getContent() {
        JsonBuilder jb = new JsonBuilder();
        jb.put("u", url);
        jb.put("st", startTime);
        jb.put("et", endTime);
        jb.put("ct", costTime);
        return jb;
    }

}
