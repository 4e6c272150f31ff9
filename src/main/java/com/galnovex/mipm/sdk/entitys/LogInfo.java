/*
 * Base log record used by every entity class. It holds time, level, tag, type, source ID and an
 * optional content object, and stamps the time from Clock.now() when constructed. Subclasses
 * override dataID and getContent to supply their own key and payload. LogFormatter writes these
 * fields as one line and rebuilds a plain LogInfo from it.
 */
package com.galnovex.mipm.sdk.entitys;

import android.util.Log;

import com.galnovex.mipm.sdk.common.AppInfo;
import com.galnovex.mipm.sdk.common.Clock;

/**
 * 基础日志 信息
 */

public class LogInfo {

    // @ time / level / tag / type / srcId / content
    private String mSourceId;
    private int mLevel;
    private String mTag;
    private long mTimeMillis;
    /**
     * Final and set only by the four-argument constructor, so subclasses keep their payload in
     * their own fields and override getContent instead.
     */
    private final Object mContent;
    private String mType;

    public LogInfo(String type) {
        this(Log.INFO, type);
    }

    public LogInfo(int level) {
        // Records built from a level alone get type "ntl".
        this(level, "ntl");
    }

    public LogInfo(int level, String type) {
        // Defaults the tag to "mipm" and leaves the content null.
        this(level, type, "mipm", null);
    }

    public LogInfo(int level, String tag, Object content) {
        this(level, "ntl", tag, content);
    }

    public LogInfo(int level, String type, String tag, Object content) {
        mLevel = level;
        mTag = tag;
        mContent = content;
        mType = type;
        mTimeMillis = Clock.now();
    }

    /**
     * 数据ID，一般由　content 生成
     */
    public long dataID() {
        return (mContent != null ? mContent.hashCode() : 0);
    }

    public Object getContent() {
        if (mContent == null) {
            // An absent content becomes the literal text {}, so a formatted line still ends with a
            // JSON object that parse can read back.
            return "{}";
        }
        return mContent;
    }

    public int getLevel() {
        return mLevel;
    }

    public String getLevelShort() {
        return AppInfo.levelName(mLevel);
    }

    public String getSourceId() {
        return mSourceId;
    }

    public String getTag() {
        // A null tag, for example after setTag(null), is reported as "mipm".
        return (mTag == null ? "mipm" : mTag);
    }

    public long getTimeMillis() {
        return mTimeMillis;
    }

    public String getType() {
        return mType;
    }

    public void setLevel(int level) {
        this.mLevel = level;
    }

    public void setSourceId(String sourceId) {
        mSourceId = sourceId;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public void setTimeMillis(long timeMillis) {
        // LogFormatter.parse calls this to replace the construction time with the time stored in
        // the line.
        mTimeMillis = timeMillis;
    }

    public void setType(String type) {
        mType = type;
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
