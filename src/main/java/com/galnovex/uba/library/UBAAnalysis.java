/*
 * Public static facade that forwards each call to the ThreadService singleton. setConfig also
 * initialises AppContext with the application context when it is unset, and device headers depend
 * on that context.
 */
package com.galnovex.uba.library;

import android.content.Context;

import org.json.JSONObject;

public class UBAAnalysis {

    public static void setConfig(Context context, JSONObject json) {

        if(AppContext.getContext() == null)
            AppContext.getInstance().init(context.getApplicationContext());
        ThreadService.getInstance().setConfig(json);
    }

    public static void setAttrs(JSONObject json) {
        ThreadService.getInstance().setAttrs(json);
    }

    public static void addEvent(JSONObject json) {

        ThreadService.getInstance().addEvent(json);
    }

    public static void addRequestEvent(JSONObject attrs, JSONObject json) {
        ThreadService.getInstance().addRequestEvent(attrs, json);
    }

    public static void report() {
        ThreadService.getInstance().report(null);
    }

    public static String verify(String eid) {
        return ThreadService.getInstance().verify(eid);
    }
}
