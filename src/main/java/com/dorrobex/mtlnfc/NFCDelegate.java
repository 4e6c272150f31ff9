/*
 * Turns each tag that the shared NFCUtils detects for the host activity into a success callback
 * with the tag's hex ID. The lifecycle hooks only forward to NFCUtils, and onTagRead does the
 * formatting. The NfcV byte-order flip and the empty-ID check match the other tag handlers in this
 * package.
 */
package com.dorrobex.mtlnfc;

import android.app.Activity;
import android.nfc.Tag;
import android.text.TextUtils;

import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

import java.util.LinkedHashMap;

/**
 * Application delegate that passes the host activity's lifecycle to the shared NFCUtils instance.
 * Each tag delivered to onTagRead() is reported to the static callbackContext set by jsmethod_init or
 * jsmethod_initNFC.
 */
public class NFCDelegate extends ApplicationDelegate implements NFCUtils.NfcListener {

    public static NFCUtils nfcUtils = NFCUtils.getInstance();
    /**
     * Reused for every result and cleared right after each send, so a "status"/"id" pair never
     * carries over into the next callback.
     */
    private LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<>();

    @Override
    public void onActivityCreate(Activity activity, AppInfo appInfo) {
        super.onActivityCreate(activity, appInfo);
        LogUtil.logd("[NFCDelegate] onActivityCreate----");
        // Registered on the shared NFCUtils object, so tags detected for the host activity are
        // delivered to onTagRead().
        nfcUtils.setNfcListener(this);
        // Runs after setNfcListener, so the listener is already in place when the adapter is
        // started.
        nfcUtils.onStartNfcAdapter(activity);
    }

    @Override
    public void onActivityResume(Activity activity, AppInfo appInfo) {
        super.onActivityResume(activity, appInfo);
        LogUtil.logd("[NFCDelegate] onActivityResume----");
        nfcUtils.onResumeNfcAdapter(activity);
    }

    @Override
    public void onActivityPause(Activity activity, AppInfo appInfo) {
        super.onActivityPause(activity, appInfo);
        LogUtil.logd("[NFCDelegate] onActivityPause----");
        nfcUtils.onPauseNfcAdapter(activity);
    }

    @Override
    public void onActivityFinish(Activity activity, AppInfo appInfo) {
        super.onActivityFinish(activity, appInfo);
    }

    @Override
    public void onTagRead(Tag tag) {
        if (tag != null) {
            String nfcType = NFCUtils.getNfcType(tag.getTechList());
            LogUtil.logd("nfcType === " + nfcType);

            String tagId = NFCUtils.ByteArrayToHexString(tag.getId());
            LogUtil.logd("tagId === " + tagId);

            // NfcV tags get their hex ID passed through flipHexStr before being reported; other
            // technologies keep the order that getId returns.
            if (nfcType.contains("NfcV")){
                tagId = NFCUtils.flipHexStr(tagId);
                LogUtil.logd("reverse tagId === " + tagId);
            }

            // A tag with an empty ID sends nothing, so the caller gets no callback at all for it.
            if (!TextUtils.isEmpty(tagId)) {
                linkedHashMap.put("status", true);
                linkedHashMap.put("id", tagId);
                ModuleUtil.successResult(NfcApiInvoker.callbackContext, linkedHashMap);
                linkedHashMap.clear();
            }
        }
    }

}
