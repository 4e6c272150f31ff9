/*
 * Generic record whose log type is chosen by the caller. The data string is both the dedup key,
 * through its hash, and the only JSON field, under "c".
 */
package com.galnovex.mipm.sdk.entitys;

import android.util.Log;

import com.galnovex.mipm.sdk.common.JsonBuilder;

/**
 * 类型 信息
 */

public final class TypeInfo extends LogInfo {

    public String data;

    public TypeInfo(String type) {
        this(Log.INFO, type);
    }

    public TypeInfo(int level, String type) {
        super(level, type);
    }

    @Override
    public final long dataID() {
        return (data != null ? data.hashCode() : 0);
    }

    @Override
    public Object getContent() {
        JsonBuilder jb = new JsonBuilder();
        jb.put("c", data);
        return jb;
    }
}
