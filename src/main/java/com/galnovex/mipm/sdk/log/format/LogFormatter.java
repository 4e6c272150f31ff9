/*
 * Converts a LogInfo to and from one text line: time in milliseconds, a level name, then bracketed
 * tag, type and source ID, then the content's string form. Tags are escaped so brackets inside
 * them cannot end the field early. parse assumes a 13-digit time and a one-character level, and
 * rebuilds a plain LogInfo with the content parsed as a JSON object.
 */
package com.galnovex.mipm.sdk.log.format;

import com.galnovex.mipm.sdk.common.AppInfo;
import com.galnovex.mipm.sdk.common.JsonBuilder;
import com.galnovex.mipm.sdk.entitys.LogInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 日志格式化/解析 器
 */

public class LogFormatter {
    /**
     * Reverse of the table in escapeTag, used only by unescapeTag.
     */
    private static final Map<String, Character> escapeMap = new HashMap<String, Character>();

    static {
        escapeMap.put("&#91;", '[');
        escapeMap.put("&#93;", ']');
    }

    public static final LogInfo parse(String line) {
        StringBuffer rest = new StringBuffer(line);

        // Tag brackets are escaped on write, so the first ']' in the line closes the tag field.
        int index = rest.indexOf("]");
        StringBuffer head = new StringBuffer(rest.substring(0, index + 1));
        // 获取 时间/等级/目标
        String timeMillis = head.substring(0, 13);
        String level = head.substring(13, 14);
        String tag = unescapeTag(head.substring(15, index));

        rest = new StringBuffer(rest.substring(index + 1));
        index = rest.indexOf("]");
        // Type and source ID are not escaped; each is read from after '[' up to the next ']'.
        String type = rest.substring(1, index);

        // 获取 来源ID
        rest = new StringBuffer(rest.substring(index + 1));
        index = rest.indexOf("]");

        String sourceId = rest.substring(1, index);

        // 获取 应用参数 并解析成 JSONObject
        JSONObject content = JsonBuilder.parseObject(rest.substring(index + 1));

        // This constructor sets type "ntl", which setType then replaces. The result is a plain
        // LogInfo, so its dataID is the parsed content's hash.
        LogInfo info = new LogInfo(AppInfo.levelCode(level), tag, content);
        info.setTimeMillis(Long.parseLong(timeMillis));
        info.setType(type);
        info.setSourceId(sourceId);

        return info;
    }

    /**
     * 格式化 为 String 类型
     */
    public static final String format(LogInfo info) {
        StringBuffer buff = new StringBuffer(512);
        // A null source ID is appended as the text "null", and a null tag has already become
        // "mipm" in getTag before escaping.
        buff.append(info.getTimeMillis())
                .append(AppInfo.levelName(info.getLevel()))
                .append('[')
                .append(escapeTag(info.getTag()))
                .append(']')             
                .append('[')
                .append(info.getType())
                .append(']')
                .append('[')
                .append(info.getSourceId())
                .append(']')
                .append(info.getContent());
        return buff.toString();
    }
    
    /**
     * tag 特殊字符转义<br>
     * [ ==> &#91;<br>
     * ] ==> &#93;
     * @return 转义后的 tag
     */
    private static StringBuffer escapeTag(String tag) {
        // Unreachable from format, since getTag never returns null.
        if(tag == null) {
            return null;
        }
        int length = tag.length();
        StringBuffer buff = new StringBuffer(length);
        for(int i = 0;i < length;i++) {
            char key = tag.charAt(i);
            String val = null;
            switch(key) {
            case '[':
                val = "&#91;";
                break;
            case ']':
                val = "&#93;";
                break;
            }
            if(val != null) {
                buff.append(val);
            }else {
                buff.append(key);
            }
        }
        return buff;
    }
    
    /**
     * From each '&', characters are held back until a ';' completes a known entity, e.g. "&#91;x"
     * becomes "[x". An '&' that starts no known entity keeps collecting to the end and is appended
     * unchanged. Any later entities in that run stay unconverted.
     */
    private static String unescapeTag(String tag) {
        if(tag == null) {
            return null;
        }
        int length = tag.length();
        StringBuffer buff = new StringBuffer(length);
        boolean inEntity = false;
        StringBuffer entity = new StringBuffer(5);
        String key;
        for(int i = 0;i < length;i++) {
            char val = tag.charAt(i);
            if(val == '&') {
                inEntity = true;
            }
            if(inEntity) {
                entity.append(val);
            }else {
                buff.append(val);
            }
            // A ';' ends an entity only when the collected text is a known entity. Otherwise
            // collection continues, and the ';' stays in the collected text.
            if(val == ';') {
                key = entity.toString();
                Character cv = escapeMap.get(key);
                if(cv != null) {
                    buff.append(cv);
                    entity = new StringBuffer(5);
                    inEntity = false;
                }
            }
        }

        if(inEntity) {
            buff.append(entity);
        }
        
        return buff.toString();
    }
}
