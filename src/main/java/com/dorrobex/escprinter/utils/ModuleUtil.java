/*
 * Sends a map as a JSON success reply to a module context. The extra LinkedHashMap copy keeps the
 * map's iteration order for the JSON object built from it.
 */
package com.dorrobex.escprinter.utils;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class ModuleUtil {

    /**
     * Answers ctx with the map's entries through success(json, false). The map is copied at once,
     * because callers clear it right after; a null ctx does nothing.
     */
    public static void successResult(UZModuleContext ctx, Map<String, Object> map) {
        if (ctx == null) {
            return;
        }
        ctx.success(new JSONObject(new LinkedHashMap<>(map)), false);
    }
}
