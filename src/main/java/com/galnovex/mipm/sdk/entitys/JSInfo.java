/*
 * Records a console JS log line of type "jsl" at a caller-given level. url, content and lineNumber
 * all feed dataID, while the JSON content holds only content and line number.
 */
package com.galnovex.mipm.sdk.entitys;

import com.galnovex.mipm.sdk.common.JsonBuilder;

/**
 * console JS 信息
 */

public class JSInfo extends LogInfo {

    public int lineNumber;
    public String url;
    public String content;

    public JSInfo(int level) {
        super(level, "jsl");
    }

    @Override
    public final long dataID() {
        return (url != null ? url.hashCode() : 0) + (content != null ? content.hashCode() : 0)
                + lineNumber;
    }

    @Override
    public Object getContent() {
        JsonBuilder jb = new JsonBuilder();
        jb.put("c", content);
        jb.put("l", lineNumber);
        return jb;
    }
}
