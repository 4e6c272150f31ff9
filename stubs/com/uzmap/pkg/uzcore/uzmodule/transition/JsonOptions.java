// Stand-in for the hybrid-app engine (not served by any registry): the base of option objects
// parsed from a script's JSON.
package com.uzmap.pkg.uzcore.uzmodule.transition;

import com.uzmap.pkg.uzcore.callback.CallbackHandler;
import com.uzmap.pkg.uzcore.uzmodule.ModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonOptions {

    public boolean bounces;

    private final ModuleContext mOptions;

    public JsonOptions(ModuleContext ctx, CallbackHandler cbh, boolean flag) {
        mOptions = ctx;
    }

    /** The options in a JSON string; null when the string is empty or no JSON object. */
    public static ModuleContext parse(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return new ModuleContext(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean empty() {
        return mOptions == null || mOptions.get().length() == 0;
    }

    public String optString(String key) {
        return mOptions == null ? "" : mOptions.optString(key);
    }

    public boolean optBoolean(String key, boolean def) {
        return mOptions == null ? def : mOptions.optBoolean(key, def);
    }

    public ModuleContext optJSONContext(String key) {
        JSONObject json = mOptions == null ? null : mOptions.optJSONObject(key);
        return json == null ? null : new ModuleContext(json);
    }
}
