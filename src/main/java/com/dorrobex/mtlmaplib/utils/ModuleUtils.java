/*
 * Sends a map as a success reply to the script side of the map module.
 */
package com.dorrobex.mtlmaplib.utils;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.Map;

import org.json.JSONObject;

public class ModuleUtils {

    /**
     * Sends the map as a success reply that keeps the script callback. The map is copied at once,
     * because callers clear it right after this call.
     */
    public static void successResult(UZModuleContext moduleContext, Map<String, Object> map) {
        // A null context drops the reply without error. Map keys become the JSON field names, e.g.
        // {status=true} becomes {"status":true}.
        if (moduleContext == null) {
            return;
        }
        moduleContext.success(new JSONObject(map), false);
    }
}
