/*
 * Parses a JSON string into the given class with one shared Gson instance; Gson returns null for
 * null or empty input.
 */
package com.dorrobex.mtlmaplib.utils;

import com.google.gson.Gson;

public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
