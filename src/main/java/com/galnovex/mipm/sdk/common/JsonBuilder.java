/*
 * Builds JSON objects field by field, leaving out nulls and wrapping Maps, Lists and nested
 * builders, and parses text back into objects without throwing.
 */
package com.galnovex.mipm.sdk.common;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Builds a JSONObject whose toString is one compact line. Maps and Lists put into it are wrapped as
 * JSON objects and arrays; null values are left out.
 */
public class JsonBuilder {

    private final JSONObject json;

    public JsonBuilder() {
        json = new JSONObject();
    }

    /**
     * Each entry goes through put, so null values are dropped here too.
     */
    public JsonBuilder(Map<String, Object> map) {
        json = new JSONObject();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    /**
     * Returns this so calls can be chained; a null value leaves the key absent rather than storing
     * JSON null.
     */
    public JsonBuilder put(String key, Object value) {
        if (value == null) {
            return this;
        }
        if (value instanceof JsonBuilder) {
            // A nested builder shares its JSONObject with this one, so later puts into it also
            // show up here.
            value = ((JsonBuilder) value).json;
        }
        try {
            json.put(key, JSONObject.wrap(value));
        } catch (JSONException e) {
            // non-finite numbers are left out
        }
        return this;
    }

    public JSONObject build() {
        // The live object, not a copy: changes made through put after build are visible to the
        // caller.
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    /**
     * Null when the text is null or not a JSON object.
     */
    public static JSONObject parseObject(String text) {
        if (text == null) {
            return null;
        }
        try {
            // A JSON array or any other non-object text throws and gives null.
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
