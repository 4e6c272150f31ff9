/*
 * Describes one API log record of type "api" at Log.INFO. Its dedup key is the sum of the hash
 * codes of url, name and args. Its JSON content holds only name and args, so url affects the key
 * but is never written.
 */
package com.galnovex.mipm.sdk.entitys;

import com.galnovex.mipm.sdk.common.JsonBuilder;

/**
 * API 信息
 */

public final class APIInfo extends LogInfo {

    public Object args;
    public String url;
    public String name;

    public APIInfo() {
        super("api");
    }

    @Override
    public final long dataID() {
        return (url != null ? url.hashCode() : 0) + (name != null ? name.hashCode() : 0)
                + (args != null ? args.hashCode() : 0);
    }

    @Override
    public Object getContent() {
        JsonBuilder jb = new JsonBuilder();
        jb.put("n", name);
        jb.put("a", args);
        return jb;
    }
}
