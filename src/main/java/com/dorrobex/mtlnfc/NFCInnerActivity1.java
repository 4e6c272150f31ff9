/*
 * Waits for a tag on a bottom sheet while the NFCUtils instance from getInstance() drives the
 * adapter. onStart starts the adapter, onResume and onPause resume and pause it, and onDestroy
 * tears it down. Each detected tag's hex ID is reported to the static uzModuleContext as a
 * "status"/"id" map.
 */
package com.dorrobex.mtlnfc;

import android.app.Activity;
import android.content.Intent;
import android.nfc.Tag;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.LinkedHashMap;

/**
 * Same sheet as NFCInnerActivity, but adapter handling is left to the shared NFCUtils and tags
 * arrive through onTagRead(). It is opened by jsmethod_init, which also sets uzModuleContext.
 */
public class NFCInnerActivity1 extends Activity  implements NFCUtils.NfcListener{
    private TextView tv_cancel, tv_tips;
    /**
     * Static because it is assigned by jsmethod_init after the launch Intent is sent, not passed
     * to the activity directly.
     */
    public static UZModuleContext uzModuleContext;
    private NFCUtils nfcUtils = NFCUtils.getInstance();
    private LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.mtlnfc_bottom_activity_style);
        setContentView(R.layout.mtlnfc_activity_new);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setFinishOnTouchOutside(false);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_tips = findViewById(R.id.tv_tips);
        // Lets jsmethod_setTips and jsmethod_unInit reach the open sheet; onDestroy sets it back
        // to null.
        NfcApiInvoker.nfcInnerActivity1 = this;
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Makes this activity the listener, so the tags that NFCUtils detects arrive at onTagRead
        // below.
        nfcUtils.setNfcListener(this);
    }

    public void setTips(String tips, int color, boolean isShake) {
        tv_tips.setText(tips);
        tv_tips.setTextColor(color);
        if (isShake) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.mtlnfc_textview_shake);
            tv_tips.startAnimation(shake);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        nfcUtils.onStartNfcAdapter(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NfcApiInvoker.nfcInnerActivity1 = null;
        // The static reference is cleared before the adapter is torn down, so setTips calls made
        // from here on find no sheet.
        nfcUtils.onDestroyNfcAdapter(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Tags are not read here; they arrive through onTagRead().
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        nfcUtils.onResumeNfcAdapter(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.logd("NFC onPause");
        nfcUtils.onPauseNfcAdapter(this);
    }

    @Override
    public void onTagRead(Tag tag) {
        if (tag != null) {
            String nfcType = NFCUtils.getNfcType(tag.getTechList());
            LogUtil.logd("nfcType === " + nfcType);

            String tagId = NFCUtils.ByteArrayToHexString(tag.getId());
            LogUtil.logd("tagId === " + tagId);
            // NfcV IDs are passed through flipHexStr, and other technologies are reported in getId
            // order.
            if (nfcType.contains("NfcV")) {
                tagId = NFCUtils.flipHexStr(tagId);
                LogUtil.logd("reverse tagId === " + tagId);
            }
            // An empty ID sends nothing; otherwise the map is filled, sent and cleared, so each
            // callback carries exactly one "status"/"id" pair.
            if (!TextUtils.isEmpty(tagId)) {
                linkedHashMap.put("status", true);
                linkedHashMap.put("id", tagId);
                ModuleUtil.successResult(uzModuleContext, linkedHashMap);
                linkedHashMap.clear();
            }
        }
    }
}
