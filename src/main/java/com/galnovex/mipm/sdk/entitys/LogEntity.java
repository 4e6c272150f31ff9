/*
 * Holds one log row as plain fields, built either from a cursor or from a LogInfo that is about to
 * be stored.
 */
package com.galnovex.mipm.sdk.entitys;

import com.galnovex.mipm.sdk.common.AppInfo;

/**
 * One row of the mipmlogs table.
 */
public class LogEntity {

    public String type;
    public String tag;
    public int level;
    public String sourceId;
    /** The app's "versionName|versionCode" when the entry was stored. */
    public String appInfo;
    public long created;
    /** The entry's content as JSON text. */
    public String content;

    public LogEntity() {
    }

    public LogEntity(LogInfo info) {
        type = info.getType();
        tag = info.getTag();
        level = info.getLevel();
        sourceId = info.getSourceId();
        // Stamped when the entity is built, not when the LogInfo was created.
        appInfo = versionTag();
        created = info.getTimeMillis();
        // String.valueOf turns a null content into the text "null" rather than leaving the field
        // null.
        content = String.valueOf(info.getContent());
    }

    private static String versionTag() {
        // Any failure gives a null appInfo instead of stopping the log entry from being stored.
        try {
            return AppInfo.getVersionTag();
        } catch (Exception e) {
            // no package info before AppInfo.init
            return null;
        }
    }
}
