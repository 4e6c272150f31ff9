/*
 * Carries one HTTP exchange logged as type "htp". It is filled either through its public request,
 * response and timing fields or from a prebuilt map passed to the map constructor. When the map is
 * set, it decides both dataID and getContent, and the public fields are ignored. Otherwise
 * getContent writes each field under a short key.
 */
package com.galnovex.mipm.sdk.entitys;

import android.util.Log;

import com.galnovex.mipm.sdk.common.Clock;
import com.galnovex.mipm.sdk.common.JsonBuilder;

import java.util.Map;

/**
 * HTTP 信息
 */

public class HttpInfo extends LogInfo {

    // 可变参数 >>
    private Map<String, Object> allData;

    // 性能
    public long startTime;
    public long endTime;
    public long costTime;
    // 请求
    public String method;
    public String url;
    public String requestType;

    /** requestParam */
    public Map<String, String> requestHeader;
    public Map<String, String> postData;
    public String getData;

    // 响应
    public int status;
    public Map<String, String> responseHeader;
    public String responseData;
    public int responseLength;

    public int cancelState;

    public HttpInfo() {
        this(Log.INFO);
    }

    public HttpInfo(int level) {
        this(level, "htp");
    }

    public HttpInfo(int level, String type) {
        super(level, type);
    }

    /**
     * Map-built records are always Log.INFO with type "htp". The other constructors let callers
     * pick the level and, in the three-argument form, the type.
     */
    public HttpInfo(Map<String, Object> allData) {
        super(Log.INFO, "htp");
        this.allData = allData;
    }

    @Override
    public final long dataID() {
        // Without a map, the ID comes from Clock.id() instead of from any field. Two field-built
        // records with equal fields are therefore not matched by content.
        return (allData != null ? allData.hashCode() : Clock.id());
    }

    @Override
    public Object getContent() {
        if (allData != null) {
            return new JsonBuilder(allData);
        }

        // Every field is written even when null or zero, so the JSON always carries the same keys.
        JsonBuilder jb = new JsonBuilder();
        jb.put("u", url);
        jb.put("m", method);
        jb.put("s", status);
        jb.put("cs", cancelState);
        jb.put("rqh", requestHeader);
        jb.put("rsh", responseHeader);
        jb.put("rqt", requestType);
        jb.put("rsd", responseData);
        jb.put("rsl", responseLength);
        // 性能
        jb.put("st", startTime);
        jb.put("et", endTime);
        jb.put("ct", costTime);
        // 参数
        jb.put("gd", getData);
        jb.put("pd", postData);
        return jb;
    }
}
