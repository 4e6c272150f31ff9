/*
 * Exposes jsmethod_ entry points that the JS layer calls through the UZModule bridge, with each
 * call's parameters in a UZModuleContext. The static block runs MTLInitializer once when the class
 * is loaded. The token and apcom-domain setters store their values in WebShare global data, and
 * each one starts TnsGzipUpdateManager's server check once both values are non-empty. The
 * remaining methods forward to WebShare, ResourceManager, MTLVerManager or presetTNS.
 */
package com.galnovex.plugins.yonbuilder;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.deepe.sdk.WebShare;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

/**
 * 原生模块接口类，定义与UI层约定好的JS可调用方法。
 */
public class YonBuilder extends UZModule {
    static {
        MTLInitializer.initializer();
    }
    private static final String YHT_TOKEN_KEY = "yht_access_token";
    private static final String IUAP_APCOM_FILE = "iuapApcomFile";
    private static final String UA_KEY = "userAgent";
    private static final String DOMAIN_KEY = "domain";

    public YonBuilder(UZWebView webView) {
        super(webView);
    }

    /**
     * 设置UserAgent
     *
     * @param moduleContext js调用方法时传递的数据内容
     */
    @JavascriptInterface
    public void jsmethod_setUserAgent(UZModuleContext moduleContext) {
        String ua = moduleContext.optString(UA_KEY);
        // An empty or missing userAgent leaves the current one untouched.
        if (!TextUtils.isEmpty(ua)) {
            setUserAgent(ua, false);
        }
    }

    @JavascriptInterface
    public void jsmethod_saveDomain(UZModuleContext moduleContext) {
        String domain = moduleContext.optString(DOMAIN_KEY);
        // An empty domain is ignored, so any previously set publish host stays in effect.
        if (!TextUtils.isEmpty(domain)) {
            WebShare.setPublishHost(domain);
        }
    }

    /**
     * 配置YonBuilder
     * @param moduleContext   privacyUpdateEnabled：注册隐私升级弹框
     */
    @JavascriptInterface
    public void jsmethod_setConfig(UZModuleContext moduleContext) {
        // The has check lets an absent key leave the current setting alone; a present value that
        // cannot be read as a boolean becomes true.
        if (moduleContext.has("privacyUpdateEnabled")) {
            WebShare.setPrivacyUpdateEnabled(moduleContext.optBoolean("privacyUpdateEnabled", true));
        }
    }

    /**
     * 独有化的yht_access_token保存
     *
     * @param moduleContext UZModuleContext
     */
    @JavascriptInterface
    public void jsmethod_saveExclusiveYhtInfo(UZModuleContext moduleContext) {
        String yhtToken = moduleContext.optString(YHT_TOKEN_KEY, "");
        // An empty token is still stored and replaces the previous value; only the update check
        // below is skipped.
        WebShare.setGlobalData(YHT_TOKEN_KEY, yhtToken);
        String iuapApcomFile = (String) WebShare.getGlobalData(IUAP_APCOM_FILE);
        // The check needs both values, so whichever of the token or the domain arrives second
        // triggers the request.
        if (!TextUtils.isEmpty(iuapApcomFile) && !TextUtils.isEmpty(yhtToken)) {
            TnsGzipUpdateManager.requestTnsGzipInfo(moduleContext.getContext(), yhtToken, iuapApcomFile);
        }
    }

    /**
     * 独有化的iuapApcomFile域名保存
     *
     * @param moduleContext UZModuleContext
     */
    @JavascriptInterface
    public void jsmethod_saveExclusiveDomain(UZModuleContext moduleContext) {
        // The domain is read from a nested data object rather than the top level; when that object
        // is missing, an empty string is stored.
        JSONObject json = moduleContext.optJSONObject("data");
        String iuapApcomFile = "";
        if (json != null) {
            iuapApcomFile = json.optString(IUAP_APCOM_FILE, "");
        }
        WebShare.setGlobalData(IUAP_APCOM_FILE, iuapApcomFile);
        //直接保存
        ResourceManager.saveIuapApcomFile(moduleContext.getContext(), iuapApcomFile);
        String yhtToken = (String) WebShare.getGlobalData(YHT_TOKEN_KEY);
        if (!TextUtils.isEmpty(iuapApcomFile) && !TextUtils.isEmpty(yhtToken)) {
            TnsGzipUpdateManager.requestTnsGzipInfo(moduleContext.getContext(), yhtToken, iuapApcomFile);
        }
    }

    @JavascriptInterface
    public void jsmethod_loadExtend(UZModuleContext moduleContext) {
        ResourceManager.loadExtend(moduleContext);
    }


    /**
     * 检查mtl版本，并告知前端
     *
     * @param moduleContext       UZModuleContext
     */
    @JavascriptInterface
    public void jsmethod_mtlver(UZModuleContext moduleContext) {
        MTLVerManager.checkMtlVersion(moduleContext);
    }

    @JavascriptInterface
    public void jsmethod_presetTNS(UZModuleContext moduleContext) {
        TnsGzipUpdateManager.presetTNS(moduleContext);
    }

}
