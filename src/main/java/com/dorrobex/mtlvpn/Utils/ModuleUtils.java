/*
 * Builds the replies the VPN module sends to the script: a copied map, or a status object with an
 * optional message.
 */
package com.dorrobex.mtlvpn.Utils;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Replies to the script. Each call keeps the callback for later events; a null context does
 * nothing.
 */
public class ModuleUtils {

    /** Copies the map at once, so the caller may clear it right after. */
    public static void successResult(UZModuleContext moduleContext, Map<String, Object> map) {
        if (moduleContext == null) {
            return;
        }
        moduleContext.success(new JSONObject(map), false);
    }

    public static void success(UZModuleContext moduleContext) {
        // Same as success(context, true, null), which replies {"status":true} with no msg key.
        success(moduleContext, true, null);
    }

    /** Answers {status}, with "msg" when a message is given. */
    public static void success(UZModuleContext moduleContext, boolean status, String msg) {
        if (moduleContext == null) {
            return;
        }
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", status);
            // A null msg leaves the key out. Otherwise, e.g., status false with "busy" gives
            // {"status":false,"msg":"busy"}.
            if (msg != null) {
                ret.put("msg", msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Even a false status goes through success rather than error, so the script has to check
        // status instead of the reply kind.
        moduleContext.success(ret, false);
    }
}
