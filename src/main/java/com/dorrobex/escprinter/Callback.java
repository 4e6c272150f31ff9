/*
 * Builds a JSON payload through chained setters for eventType, success and msg, then sends it with
 * moduleContext.success. Each setter returns this, so calls chain, e.g.
 * setEventType(...).setSuccess(false).setErrorMsg(...).callback(ctx). Setting a key again replaces
 * its value. A JSONException is printed and that key is left out.
 */
package com.dorrobex.escprinter;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class Callback {
    private JSONObject mJson;

    public Callback() {
        mJson = new JSONObject();
    }

    public Callback setEventType(String eventType) {
        try {
            mJson.put("eventType", eventType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public Callback setSuccess(boolean success) {
        try {
            mJson.put("success", success);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public Callback setErrorMsg(String msg) {
        try {
            mJson.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public void callback(UZModuleContext moduleContext) {
        // Sends the same JSON object on every call, so calling it again resends all keys set so
        // far.
        moduleContext.success(mJson, false);
    }
}
