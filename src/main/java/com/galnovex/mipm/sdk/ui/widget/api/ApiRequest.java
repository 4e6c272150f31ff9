/*
 * Wraps a request's JSON params and an optional responder. The getters use the opt methods, which
 * return defaults instead of throwing. sendResult is synchronized, so answers sent from several
 * threads reach the responder one at a time.
 */
package com.galnovex.mipm.sdk.ui.widget.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call from a panel's page (or from the SDK itself) with its parameters. Answers may come from
 * any thread, one or more, and go to the Responder in the order they were sent; each is a copy
 * made when it is sent.
 */
public class ApiRequest {

    public interface Responder {
        void onResult(JSONObject result, boolean finished);
    }

    private final JSONObject params;
    private final Responder responder;

    /**
     * Null params read as empty; a null responder drops the answers.
     */
    public ApiRequest(JSONObject params, Responder responder) {
        this.params = params != null ? params : new JSONObject();
        this.responder = responder;
    }

    public long getLong(String key) {
        // An absent or non-numeric value gives 0.
        return params.optLong(key);
    }

    /**
     * Null when absent or not an array.
     */
    public JSONArray getJsonArray(String key) {
        return params.optJSONArray(key);
    }

    public synchronized void sendResult(JSONObject result, boolean finished) {
        if (responder == null) {
            return;
        }
        // A null result stays null. A copy whose text fails to parse becomes an empty object.
        JSONObject copy = null;
        if (result != null) {
            try {
                copy = new JSONObject(result.toString());
            } catch (JSONException e) {
                copy = new JSONObject();
            }
        }
        responder.onResult(copy, finished);
    }

    /**
     * The one and final answer.
     */
    public void respond(JSONObject result) {
        sendResult(result, true);
    }
}
