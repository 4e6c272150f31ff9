/*
 * Gives script callers NFC operations. They can check support and enabled state, open the system
 * NFC settings and learn the resulting state, start scanning, and stop it with unInit.
 * jsmethod_init scans in NFCInnerActivity1, while jsmethod_initNFC scans through NFCDelegate's
 * NFCUtils. Static fields share the current adapter, the tag callback and the open sheets with
 * those classes. Tags from every path are reported as a map with status true and the hex ID.
 */
package com.dorrobex.mtlnfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.provider.Settings;
import android.text.TextUtils;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.ActivityResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.LinkedHashMap;

public class NfcApiInvoker extends UZModule {

    /**
     * Overwritten by init, isSupportNFC and isOpenNFC, and set to null by unInit and onClean.
     */
    public static NfcAdapter mNfcAdapter;
    private static PendingIntent mPendingIntent;
    private UZModuleContext nfcStatusCallback;
    /**
     * Read by NFCDelegate.onTagRead and by onNewIntent here. Each init or initNFC call overwrites
     * it, so only the latest caller receives tags.
     */
    public static UZModuleContext callbackContext;
    public static NFCInnerActivity1 nfcInnerActivity1;
    public static NFCInnerActivity nfcInnerActivity;
    private LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<>();

    public NfcApiInvoker(UZWebView uzWebView) {
        super(uzWebView);

    }

    public void jsmethod_setTips(UZModuleContext moduleContext) {
        // Defaults to the mtlnfc_tips string, black text and a shake when the caller leaves these
        // out.
        String tips = moduleContext.optString("tips", context().getResources().getString(R.string.mtlnfc_tips));
        String tipsColor = moduleContext.optString("tipsColor", "#000000");
        boolean isShake = moduleContext.optBoolean("isShake", true);
        // Does nothing when no NFCInnerActivity1 sheet is open.
        if (nfcInnerActivity1 != null) {
            nfcInnerActivity1.setTips(tips, UZCoreUtil.parseColor(tipsColor), isShake);
        }
    }

    public void jsmethod_init(UZModuleContext moduleContext) {
        callbackContext = moduleContext;
        mNfcAdapter = NfcAdapter.getDefaultAdapter(context());
        // A missing adapter yields the not-supported error, and a disabled one yields the not-open
        // error. The sheet opens only when NFC is present and enabled.
        if (mNfcAdapter == null) {
            ModuleUtil.error(moduleContext, context().getResources().getString(R.string.mtlnfc_nfc_not_support));
        } else {
            if (!mNfcAdapter.isEnabled()) {
                ModuleUtil.error(callbackContext, context().getResources().getString(R.string.mtlnfc_nfc_not_open));
            } else {
                Intent intent = new Intent(context(), NFCInnerActivity1.class);
                startActivity(intent);
                NFCInnerActivity1.uzModuleContext = moduleContext;
            }

        }
    }

    public void jsmethod_initNFC(UZModuleContext uzModuleContext) {
        callbackContext = uzModuleContext;
        // Does no support or enabled check. getActivity returns null when context() neither is nor
        // directly wraps an Activity.
        NFCDelegate.nfcUtils.onResumeNfcAdapter(getActivity(context()));
    }

    public void jsmethod_isSupportNFC(UZModuleContext moduleContext) {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(context());
        if (mNfcAdapter == null) {
            ModuleUtil.error(moduleContext, context().getResources().getString(R.string.mtlnfc_nfc_not_support));
        } else {
            ModuleUtil.success(moduleContext);
        }
    }

    public void jsmethod_isOpenNFC(UZModuleContext moduleContext) {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(context());
        if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
            ModuleUtil.success(moduleContext);
        } else {
            ModuleUtil.error(moduleContext, context().getResources().getString(R.string.mtlnfc_nfc_not_open));
        }
    }

    /**
     * Matched in onActivityResult so that results for other requests are ignored.
     */
    private final int START_NFC_SETTINGS = 10001;
    ActivityResult activityResult = new ActivityResult() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == START_NFC_SETTINGS) {
                NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context());
                // The result code from the settings screen is not used. The adapter state is
                // queried again, so the callback gets status true or false and is never an error.
                if (adapter != null && adapter.isEnabled()) {
                    LogUtil.logd("--------------NFC已开启-------------");
                    linkedHashMap.put("status", true);
                    ModuleUtil.successResult(nfcStatusCallback, linkedHashMap);
                    linkedHashMap.clear();

                } else {
                    LogUtil.logd("--------------NFC未开启-------------");
                    linkedHashMap.put("status", false);
                    ModuleUtil.successResult(nfcStatusCallback, linkedHashMap);
                    linkedHashMap.clear();
                }
            }
        }
    };

    public void jsmethod_openNFC(UZModuleContext moduleContext) {
        // Only the latest openNFC caller receives the settings result.
        nfcStatusCallback = moduleContext;
        Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
        startActivityForResult(activityResult, intent, START_NFC_SETTINGS);

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntentResult(true);
        LogUtil.logd("NFC  onNewIntent");
        // Reads the tag from the delivered intent directly, not from the activity's stored intent.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            String nfcType = NFCUtils.getNfcType(tag.getTechList());
            LogUtil.logd("nfcType === " + nfcType);

            String tagId = NFCUtils.ByteArrayToHexString(tag.getId());
            LogUtil.logd("tagId === " + tagId);

            // Same formatting as the activities: NfcV IDs go through flipHexStr, and empty IDs
            // produce no callback.
            if (nfcType.contains("NfcV")){
                tagId = NFCUtils.flipHexStr(tagId);
                LogUtil.logd("reverse tagId === " + tagId);
            }

            if (!TextUtils.isEmpty(tagId)) {
                linkedHashMap.put("status", true);
                linkedHashMap.put("id", tagId);
                ModuleUtil.successResult(callbackContext, linkedHashMap);
                linkedHashMap.clear();
            }
        }



    }

    /**
     * Finishes the NFCInnerActivity1 sheet if one is open, drops the adapter reference and pauses
     * the delegate's NFCUtils, so both scanning paths stop.
     */
    public void jsmethod_unInit(UZModuleContext moduleContext) {
        if (nfcInnerActivity1 != null) {
            nfcInnerActivity1.finish();
        }
        if (mNfcAdapter != null) {
            if (mNfcAdapter.isEnabled()) {
                // Runs only while NFC is enabled, and mNfcAdapter is then set to null even when
                // NFC is off.
                mNfcAdapter.disableForegroundDispatch((Activity) context());
            }
            mNfcAdapter = null;
        }
        LogUtil.logd("------unInit------");
        NFCDelegate.nfcUtils.onPauseNfcAdapter(getActivity(context()));
    }

    @Override
    protected void onClean() {
        super.onClean();
        if (mNfcAdapter != null) {
            mNfcAdapter = null;
        }
    }

    /**
     * Unwraps at most one ContextWrapper level. An Activity wrapped once is found, but one wrapped
     * twice, or a non-Activity context, gives null.
     */
    public static final Activity getActivity(Context context) {
        if (context instanceof Activity) {
            return ((Activity) context);
        }
        if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext != null && baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        }
        return null;
    }

}
