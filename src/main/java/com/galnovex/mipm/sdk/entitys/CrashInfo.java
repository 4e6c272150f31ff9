/*
 * Holds a crash record logged at Log.ERROR with type "crash". The constructors accept any int as
 * crashType, and the one-argument form assumes TYPE_JAVA.
 */
package com.galnovex.mipm.sdk.entitys;

import android.util.Log;

import com.galnovex.mipm.sdk.common.JsonBuilder;

/**
 * 崩溃错误信息
 */

public final class CrashInfo extends LogInfo {

    /** JAVA */
    public static final int TYPE_JAVA = 0;
    /** C */
    public static final int TYPE_C = 1;
    /** ANR */
    public static final int TYPE_ANR = 2;

    public String data;
    public int crashType;

    public CrashInfo(String data) {
        this(TYPE_JAVA, data);
    }

    public CrashInfo(int crashType, String data) {
        super(Log.ERROR, "crash");
        this.data = data;
        this.crashType = crashType;
    }

    @Override
    public final long dataID() {
        // Adding crashType to the text hash gives the same text different IDs per crash kind. For
        // example, TYPE_C adds 1 and TYPE_ANR adds 2 to the same hash.
        return (data != null ? data.hashCode() : 0) + crashType;
    }

    @Override
    public Object getContent() {
        JsonBuilder jb = new JsonBuilder();
        jb.put("errType", crashType);
        jb.put("info", data);
        return jb;
    }
}
