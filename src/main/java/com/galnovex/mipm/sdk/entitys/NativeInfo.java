/*
 * Native log record of type "ntl" at a caller-given level. Its content string is both the dedup
 * key, through its hash, and the only JSON field, under "n".
 */
package com.galnovex.mipm.sdk.entitys;

import com.galnovex.mipm.sdk.common.JsonBuilder;

/**
 * NativeInfo / 本地 信息
 */

public final class NativeInfo extends LogInfo {

    public String content;

    public NativeInfo(int level) {
        this(level, null);
    }

    public NativeInfo(int level, String content) {
        super(level, "ntl");
        this.content = content;
    }

    @Override
    public final long dataID() {
        return (content != null ? content.hashCode() : 0);
    }

    @Override
    public Object getContent() {
        JsonBuilder jb = new JsonBuilder();
        jb.put("n", content);
        return jb;
    }
}
