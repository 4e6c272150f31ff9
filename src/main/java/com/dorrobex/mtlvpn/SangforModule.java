/*
 * Exposes SDK operations to JavaScript as jsmethod_ methods. The constructor stores the SFUemSDK
 * singleton in mSFManager and registers this object as the auth, logout and generic-notification
 * listener, so auth and logout results reach the callbacks in ListenerModule. If registration
 * throws, the trace is printed and construction goes on.
 */
package com.dorrobex.mtlvpn;

import com.dorrobex.mtlvpn.Utils.ModuleUtils;
import com.sangfor.sdk.SFUemSDK;
import com.sangfor.sdk.base.SFBaseMessage;
import com.sangfor.sdk.base.SFException;
import com.sangfor.sdk.base.SFSetSpaConfigListener;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class SangforModule extends ListenerModule {

    public SangforModule(UZWebView webView) {
        super(webView);
        mSFManager = SFUemSDK.getInstance();
        try {
            mSFManager.setAuthResultListener(this);
            mSFManager.registerLogoutListener(this);
            mSFManager.setGenericNotificationListener(this);
        } catch (SFException e) {
            e.printStackTrace();
        }
    }

    /**
     * loginContext is stored before auth starts so the async onAuth* callbacks can find it. This
     * method sends no result itself, and missing parameters come through as optString's default.
     */
    public void jsmethod_startPasswordAuth(UZModuleContext uzModuleContext) {
        loginContext = uzModuleContext;
        String vpnUrl = uzModuleContext.optString("vpnUrl");
        String userName = uzModuleContext.optString("username");
        String password = uzModuleContext.optString("password");
        SFUemSDK.getInstance().startPasswordAuth(vpnUrl, userName, password);
    }

    /**
     * Answers at once with {"status": true} or {"status": false}, depending on the SDK return
     * value.
     */
    public void jsmethod_startAutoTicket(UZModuleContext uzModuleContext) {
        boolean result = SFUemSDK.getInstance().startAutoTicket();
        if (result) {
            linkedHashMap.put("status", true);
        } else {
            linkedHashMap.put("status", false);
        }
        ModuleUtils.successResult(uzModuleContext, linkedHashMap);
        linkedHashMap.clear();
    }

    /**
     * Only stores the context; nothing is sent until onLogout fires.
     */
    public void jsmethod_addLogoutListener(UZModuleContext uzModuleContext) {
        logoutContext = uzModuleContext;
    }

    public void jsmethod_logout(UZModuleContext uzModuleContext) {
        if (mSFManager != null && context() != null) {
            try {
                mSFManager.logout();
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * A nonzero mErrCode reports success(ctx, false, null), while a zero code reports plain
     * success(ctx).
     */
    public void jsmethod_setSPAConfig(final UZModuleContext uzModuleContext) {
        String spaConfig = uzModuleContext.optString("spaConfig");
        SFUemSDK.setSpaConfig(spaConfig, new SFSetSpaConfigListener() {
            @Override
            public void onSetSpaConfig(String s, SFBaseMessage msg) {
                if (msg.mErrCode != 0L) {
                    ModuleUtils.success(uzModuleContext, false, null);
                } else {
                    ModuleUtils.success(uzModuleContext);
                }
            }
        });
    }

    /**
     * Answers at once with {"status": result} for the given url.
     */
    public void jsmethod_isSpaSeedExist(UZModuleContext uzModuleContext) {
        String url = uzModuleContext.optString("url");
        boolean result = SFUemSDK.isSpaSeedExist(url);
        linkedHashMap.put("status", result);
        ModuleUtils.successResult(uzModuleContext, linkedHashMap);
        linkedHashMap.clear();
    }
}
