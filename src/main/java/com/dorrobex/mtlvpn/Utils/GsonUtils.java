/*
 * Turns an object into a JSON string with one shared Gson instance.
 */
package com.dorrobex.mtlvpn.Utils;

import com.google.gson.Gson;

/**
 * JSON through Gson; null fields are left out.
 */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        // A null object gives the text "null".
        return GSON.toJson(object);
    }
}
