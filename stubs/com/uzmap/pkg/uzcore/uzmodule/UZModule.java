// Stand-in for the hybrid-app engine (not served by any registry): the base of every module that
// scripts call through its jsmethod_<name>(UZModuleContext) methods.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule implements ActivityResult {

    private final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
        if (webView != null) {
            webView.addModule(this, new Runnable() {
                @Override
                public void run() {
                    onClean();
                }
            });
        }
    }

    public Context context() {
        return mWebView == null ? null : mWebView.getContext();
    }

    public Activity activity() {
        Context context = context();
        return context instanceof Activity ? (Activity) context : null;
    }

    public void startActivity(Intent intent) {
        context().startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(this, intent, requestCode);
    }

    public void startActivityForResult(ActivityResult result, Intent intent, int requestCode) {
        mWebView.setResultTarget(requestCode, result);
        activity().startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    /** Nothing here reads it: this host hands every new intent to every module. */
    public void setIntentResult(boolean consumed) {
    }

    protected void onClean() {
    }

    public String makeRealPath(String path) {
        return UZCoreUtil.makeRealPath(path, null);
    }

    public void removeViewFromCurWindow(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void setUserAgent(String userAgent, boolean append) {
        WebSettings settings = mWebView.getSettings();
        String current = settings.getUserAgentString();
        settings.setUserAgentString(append && current != null ? current + " " + userAgent : userAgent);
    }
}
