// Stand-in for the hybrid-app engine (not served by any registry): one script call's parameters
// and its callback. Deliveries go to the Listener the host gives, as copies made at once.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext extends ModuleContext {

    public interface Listener {
        void onReply(JSONObject ret, JSONObject err, boolean isDelete);
    }

    private final UZWebView mWebView;
    private final Listener mListener;
    // once a delivery deletes the script callback, later deliveries reach nobody
    private boolean mDeleted;

    public UZModuleContext(UZWebView webView, JSONObject params, Listener listener) {
        super(params);
        mWebView = webView;
        mListener = listener;
    }

    public Context getContext() {
        return mWebView == null ? null : mWebView.getContext();
    }

    public String makeRealPath(String path) {
        return UZCoreUtil.makeRealPath(path, null);
    }

    public void success(JSONObject ret) {
        success(ret, true);
    }

    public void success(JSONObject ret, boolean isDelete) {
        deliver(ret, null, isDelete);
    }

    public void error(JSONObject ret, JSONObject err, boolean isDelete) {
        deliver(ret, err, isDelete);
    }

    private synchronized void deliver(JSONObject ret, JSONObject err, boolean isDelete) {
        if (mDeleted) {
            return;
        }
        mDeleted = isDelete;
        JSONObject r = copy(ret);
        JSONObject e = copy(err);
        if (mListener != null) {
            mListener.onReply(r, e, isDelete);
        }
    }

    private static JSONObject copy(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
