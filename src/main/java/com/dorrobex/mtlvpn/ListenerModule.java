/*
 * Bridges SDK authentication and logout callbacks back to the JavaScript side. A caller first
 * stores a UZModuleContext in loginContext or logoutContext. Each later SDK callback turns its
 * SFBaseMessage into a SFBaseMessageBean, then into a JSONObject, and sends it with
 * ModuleUtils.successResult on that stored context. Callbacks that arrive before a context is
 * stored are dropped. The result map is a shared field that each send fills, sends and clears.
 */
package com.dorrobex.mtlvpn;

import com.dorrobex.mtlvpn.Utils.GsonUtils;
import com.dorrobex.mtlvpn.Utils.ModuleUtils;
import com.sangfor.sdk.base.SFAuthResultListener;
import com.sangfor.sdk.base.SFAuthType;
import com.sangfor.sdk.base.SFBaseMessage;
import com.sangfor.sdk.base.SFGenericNotification;
import com.sangfor.sdk.base.SFGenericNotificationListener;
import com.sangfor.sdk.base.SFLogoutListener;
import com.sangfor.sdk.base.SFLogoutType;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

public class ListenerModule extends BaseModule implements SFAuthResultListener, SFLogoutListener , SFGenericNotificationListener {
    /**
     * Set by jsmethod_startPasswordAuth in SangforModule, and every auth callback reports to it,
     * so a newer login call replaces the receiver of an older one.
     */
    UZModuleContext loginContext;
    /**
     * Set by jsmethod_addLogoutListener and kept for every later onLogout callback.
     */
    UZModuleContext logoutContext;
    UZModuleContext randCodeListener;
    UZModuleContext notifyContext;

    public ListenerModule(UZWebView webView) {
        super(webView);
    }

    @Override
    public void onAuthSuccess(SFBaseMessage sfBaseMessage) {
        if (loginContext != null) {
            loginBack(loginContext, "onAuthSuccess", sfBaseMessage);
        }

    }

    @Override
    public void onNotify(SFGenericNotification sfGenericNotification) {

    }

    @Override
    public void onAuthFailed(SFBaseMessage sfBaseMessage) {
        if (loginContext != null) {
            loginBack(loginContext, "onAuthFailed", sfBaseMessage);
        }
    }

    /**
     * Progress events go to the same login context as success and failure; only the message is
     * forwarded, not the SFAuthType.
     */
    @Override
    public void onAuthProgress(SFAuthType sfAuthType, SFBaseMessage sfBaseMessage) {
        if (loginContext != null) {
            loginBack(loginContext, "onAuthProgress", sfBaseMessage);
        }
    }

    @Override
    public void onLogout(SFLogoutType sfLogoutType, SFBaseMessage sfBaseMessage) {
        if (logoutContext != null) {
            logoutBack(logoutContext, "onLogout", sfBaseMessage);
        }
    }

    /**
     * Sends a result shaped like {"eventType":"onAuthSuccess","msg":{...}}. Clearing the map after
     * the send keeps the next callback from carrying over old keys. If conversion throws, the
     * trace is printed and nothing is sent.
     */
    public void loginBack(UZModuleContext moduleContext, String eventType, SFBaseMessage msg) {
        try {
            linkedHashMap.put("eventType", eventType);
            String data = GsonUtils.toJson(new SFBaseMessageBean().parseMessage(msg));
            JSONObject jsonObject = new JSONObject(data);
            linkedHashMap.put("msg", jsonObject);
            ModuleUtils.successResult(moduleContext, linkedHashMap);
            linkedHashMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Works like loginBack but puts the event name under "type" rather than "eventType", so the
     * logout handler must read that key.
     */
    public void logoutBack(UZModuleContext moduleContext, String type, SFBaseMessage msg) {
        try {
            linkedHashMap.put("type", type);
            String data = GsonUtils.toJson(new SFBaseMessageBean().parseMessage(msg));
            JSONObject jsonObject = new JSONObject(data);
            linkedHashMap.put("msg", jsonObject);
            ModuleUtils.successResult(moduleContext, linkedHashMap);
            linkedHashMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
