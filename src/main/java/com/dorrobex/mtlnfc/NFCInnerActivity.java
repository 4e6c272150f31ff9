/*
 * Bottom sheet that reads tags through Android foreground dispatch instead of NFCUtils. initNfc
 * builds a PendingIntent that targets this activity. onResume enables dispatch with that intent,
 * and onPause disables it. Each tag then comes back through onNewIntent, which formats the ID and
 * reports it to the static uzModuleContext. While the sheet exists, NfcApiInvoker.nfcInnerActivity
 * points at it.
 */
package com.dorrobex.mtlnfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.LinkedHashMap;

public class NFCInnerActivity extends Activity {
    NfcAdapter mNfcAdapter;
    PendingIntent pIntent;
    private TextView tv_cancel, tv_tips;
    /**
     * Static because the activity is launched by Intent and cannot receive the context through its
     * constructor, so it must be assigned before a tag is read.
     */
    public static UZModuleContext uzModuleContext;
    private LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.mtlnfc_bottom_activity_style);
        setContentView(R.layout.mtlnfc_activity_new);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Touching outside the sheet does not dismiss it, so the cancel button is the only way the
        // screen itself offers to finish.
        setFinishOnTouchOutside(false);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_tips = findViewById(R.id.tv_tips);
        // Publishes this instance to the module, and onDestroy sets it back to null.
        NfcApiInvoker.nfcInnerActivity = this;
        initNfc();
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Each call with isShake true loads and starts the shake animation again, even if the previous
     * one is still running.
     */
    public void setTips(String tips, int color, boolean isShake) {
        tv_tips.setText(tips);
        tv_tips.setTextColor(color);
        if (isShake) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.mtlnfc_textview_shake);
            tv_tips.startAnimation(shake);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NfcApiInvoker.nfcInnerActivity = null;
    }

    private void initNfc() {
        // Returns null on devices without NFC, and onResume and onPause skip all adapter calls in
        // that case.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // From Android 12 (S), a PendingIntent must declare its mutability; foreground dispatch
        // fills the tag into it, so FLAG_MUTABLE is passed there and flag 0 on older levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // FLAG_ACTIVITY_SINGLE_TOP makes the dispatched tag intent go to this running
            // instance's onNewIntent instead of stacking a new copy of the activity.
            pIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
        } else {
            pIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so the getIntent() call below returns the tag intent and not
        // the one that launched the sheet.
        setIntent(intent);
        LogUtil.logd("NFC  onNewIntent");
        Tag tag = getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            String nfcType = NFCUtils.getNfcType(tag.getTechList());
            LogUtil.logd("nfcType === " + nfcType);

            String tagId = NFCUtils.ByteArrayToHexString(tag.getId());
            LogUtil.logd("tagId === " + tagId);
            // NfcV IDs are reversed with flipHexStr; for example, a tag of another technology
            // keeps its hex string unchanged.
            if (nfcType.contains("NfcV")) {
                tagId = NFCUtils.flipHexStr(tagId);
                LogUtil.logd("reverse tagId === " + tagId);
            }
            // Empty IDs produce no callback, and the map is cleared after each send so it holds
            // nothing between tags.
            if (!TextUtils.isEmpty(tagId)) {
                linkedHashMap.put("status", true);
                linkedHashMap.put("id", tagId);
                ModuleUtil.successResult(uzModuleContext, linkedHashMap);
                linkedHashMap.clear();
            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mNfcAdapter != null) {
            // Dispatch is enabled on every resume because the platform only allows foreground
            // dispatch while the activity is in the foreground. ACTION_TAG_DISCOVERED is included
            // in the filters as well.
            IntentFilter[] filters = new IntentFilter[]{
                    new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED),
                    new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED),
                    new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
            };
            String[][] techLists = new String[][]{new String[]{
                    android.nfc.tech.Ndef.class.getName(),
                    android.nfc.tech.NfcA.class.getName(),
                    android.nfc.tech.NfcB.class.getName(),
                    android.nfc.tech.NfcF.class.getName(),
                    android.nfc.tech.NfcV.class.getName(),
                    android.nfc.tech.NdefFormatable.class.getName(),
                    android.nfc.tech.MifareClassic.class.getName(),
                    android.nfc.tech.MifareUltralight.class.getName(),
                    android.nfc.tech.NfcBarcode.class.getName(),
            }};
            mNfcAdapter.enableForegroundDispatch(this, pIntent, filters, techLists);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.logd("NFC onPause");
        if (mNfcAdapter != null) {
            // Paired with enableForegroundDispatch in onResume, which is why it runs on every
            // pause.
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }
}
