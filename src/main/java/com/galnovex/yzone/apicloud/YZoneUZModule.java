/*
 * Module base that keeps one script context and answers it with a JSON object of code, msg and
 * data. Subclasses store their call's context in the public field before calling callback. A null
 * context turns the answer into a no-op.
 */
package com.galnovex.yzone.apicloud;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the project's modules that answer one stored script context with {code, msg, data}.
 */
public class YZoneUZModule extends UZModule {

    /** The context that callback answers; each jsmethod sets it to its own. */
    public UZModuleContext uzModuleContext;

    public YZoneUZModule(UZWebView webView) {
        super(webView);
    }

    /**
     * Answers the stored context through success(json, false). data is converted to JSON at once
     * (lists and maps become arrays and objects), since callers clear it right after.
     */
    public void callback(String code, String msg, Object data) {
        UZModuleContext ctx = uzModuleContext;
        if (ctx == null) {
            return;
        }
        JSONObject ret = new JSONObject();
        try {
            // If a put throws, the later keys stay unset, but the partial object is still sent.
            ret.put("code", JSONObject.wrap(code));
            ret.put("msg", JSONObject.wrap(msg));
            ret.put("data", JSONObject.wrap(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ctx.success(ret, false);
    }
}
