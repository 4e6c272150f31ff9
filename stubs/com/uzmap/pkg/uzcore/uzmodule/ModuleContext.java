// Stand-in for the hybrid-app engine (not served by any registry): a wrapper around a JSON object
// of options.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleContext {

    private final JSONObject mJson;

    public ModuleContext(JSONObject json) {
        mJson = json == null ? new JSONObject() : json;
    }

    public JSONObject get() {
        return mJson;
    }

    public boolean has(String key) {
        return mJson.has(key);
    }

    public String optString(String key) {
        return optString(key, "");
    }

    public String optString(String key, String def) {
        return mJson.isNull(key) ? def : mJson.optString(key, def);
    }

    public int optInt(String key) {
        return mJson.optInt(key);
    }

    public int optInt(String key, int def) {
        return mJson.optInt(key, def);
    }

    public boolean optBoolean(String key) {
        return mJson.optBoolean(key);
    }

    public boolean optBoolean(String key, boolean def) {
        return mJson.optBoolean(key, def);
    }

    public double optDouble(String key) {
        return mJson.optDouble(key);
    }

    public double optDouble(String key, double def) {
        return mJson.optDouble(key, def);
    }

    public JSONObject optJSONObject(String key) {
        return mJson.optJSONObject(key);
    }

    public JSONArray optJSONArray(String key) {
        return mJson.optJSONArray(key);
    }
}
