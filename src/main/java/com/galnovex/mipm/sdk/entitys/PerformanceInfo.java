/*
 * Performance record of type "performance" at Log.INFO. It pairs a kind string with arbitrary
 * data. The key is the sum of both hash codes, and the JSON holds them under "t" and "d".
 */
package com.galnovex.mipm.sdk.entitys;

import com.galnovex.mipm.sdk.common.JsonBuilder;

/**
 * 性能信息
 */

public class PerformanceInfo extends LogInfo {

    public String performanceType;
    public Object performanceData;

    public PerformanceInfo(String pType, Object pData) {
        super("performance");
        performanceType = pType;
        performanceData = pData;
    }

    @Override
    public final long dataID() {
        return (performanceType != null ? performanceType.hashCode() : 0)
                + (performanceData != null ? performanceData.hashCode() : 0);
    }

    @Override
    public Object getContent() {
        JsonBuilder jb = new JsonBuilder();
        jb.put("t", performanceType);
        jb.put("d", performanceData);
        return jb;
    }
}
