/*
 * Exposes four JavaScript-callable methods that hand the call's JSON arguments straight to the
 * UBAAnalysis library: configuration, event recording, attribute setting and a report trigger.
 * Each method reads its arguments with moduleContext.get() and does no checking of its own.
 */
package com.galnovex.plugin.uba;

import android.webkit.JavascriptInterface;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.galnovex.uba.library.UBAAnalysis;

import org.json.JSONObject;

public class UBAModule extends UZModule {
    public UBAModule(UZWebView webView) {
        super(webView);
    }

    @JavascriptInterface
    public void jsmethod_setConfig(UZModuleContext moduleContext) {
        JSONObject jsonObject = moduleContext.get();
        // Only configuration also passes the Android context along with the JSON.
        UBAAnalysis.setConfig(moduleContext.getContext(),jsonObject);
    }

    @JavascriptInterface
    public void jsmethod_addEvent(UZModuleContext moduleContext) {
        JSONObject jsonObject = moduleContext.get();
        UBAAnalysis.addEvent(jsonObject);
    }

    @JavascriptInterface
    public void jsmethod_setAttrs(UZModuleContext moduleContext) {
        JSONObject jsonObject = moduleContext.get();
        UBAAnalysis.setAttrs(jsonObject);
    }

    @JavascriptInterface
    public void jsmethod_report(UZModuleContext moduleContext) {
        UBAAnalysis.report();
    }
}
