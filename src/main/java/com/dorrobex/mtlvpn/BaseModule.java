/*
 * Base class for the VPN module's script-facing classes, holding state its subclasses share.
 */
package com.dorrobex.mtlvpn;

import com.sangfor.sdk.SFUemSDK;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import java.util.LinkedHashMap;

/**
 * Common base of the VPN module: the reply map reused by every callback and the SDK instance.
 */
public class BaseModule extends UZModule {
    /**
     * One insertion-ordered map is reused for every reply, so entries stay until a caller clears
     * it; ModuleUtils copies it when sending.
     */
    LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<String, Object>();
    SFUemSDK mSFManager;

    public BaseModule(UZWebView webView) {
        super(webView);
    }
}
