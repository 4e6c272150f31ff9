/*
 * Builds the JSON replies the NFC module sends to the script. A reply is either a copied map, a
 * bare {"status":true}, or an error made of a status object and a message object.
 */
package com.dorrobex.mtlnfc;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Replies to the script. Each call keeps the callback for later events; a null context does
 * nothing.
 */
public class ModuleUtil {

    /** Copies the map at once, so the caller may clear it right after. */
    public static void successResult(UZModuleContext moduleContext, Map<String, Object> map) {
        if (moduleContext == null) {
            return;
        }
        moduleContext.success(new JSONObject(map), false);
    }

    /**
     * put declares JSONException, so it is caught, although a boolean under a literal key is
     * accepted.
     */
    public static void success(UZModuleContext moduleContext) {
        if (moduleContext == null) {
            return;
        }
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret, false);
    }

    /**
     * Sends {"status":false} as the result and {"msg":msg} as the error. org.json removes a key
     * put with a null value, so a null msg gives an empty error object.
     */
    public static void error(UZModuleContext moduleContext, String msg) {
        if (moduleContext == null) {
            return;
        }
        JSONObject ret = new JSONObject();
        JSONObject err = new JSONObject();
        try {
            ret.put("status", false);
            err.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.error(ret, err, false);
    }
}
