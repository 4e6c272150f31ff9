/*
 * Lets page script place a full-screen tiled watermark over the hosting activity and take it away.
 * jsmethod_add reads style options with defaults and ignores calls with an empty mark. It then
 * either reconfigures the existing RotateTextView or creates one and adds it with addContentView.
 * jsmethod_remove detaches the view and drops the reference, so the next add builds a fresh one,
 * while jsmethod_show only unhides an existing view.
 */
package com.galnovex.plugin.watermaker;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

public class WaterMaker extends UZModule {

    private RotateTextView rotateTextView;
    private Activity activity;

    public WaterMaker(UZWebView webView) {
        super(webView);
        // The activity is resolved once here, and the creation path in jsmethod_add needs it to be
        // non-null.
        activity = getActivity(webView.getContext());
    }


    @JavascriptInterface
    public void jsmethod_add(UZModuleContext moduleContext) {
        JSONObject styles = moduleContext.optJSONObject("styles");
        int textSize, textRotate,textAlpha,space;
        String textColor;
        if (null != styles){
            textColor = styles.optString("color","rgba(1,0,0,0.3)");
            textSize = styles.optInt("size",16);
            textRotate = styles.optInt("angle",45);
            space = styles.optInt("space",0);
            textAlpha = styles.optInt("opaque",30);
            if (styles.has("lrSpacing")) {
                int lrSpacing = UZCoreUtil.dipToPix(styles.optInt("lrSpacing"));
            }
            if (styles.has("ulSpacing")) {
                int ulSpacing = UZCoreUtil.dipToPix(styles.optInt("ulSpacing"));
            }
        }else {
            // These are the same values as the per-key defaults used when styles is present.
            textColor = "rgba(1,0,0,0.3)";
            textSize = 16;
            textRotate = 45;
            space = 0;
            textAlpha = 30;
        }
        String mark = moduleContext.optString("mark");
        // An empty or missing mark returns before any existing overlay is touched.
        if (TextUtils.isEmpty(mark)) return;

        if (rotateTextView != null) {
            rotateTextView.setVisibility(View.VISIBLE);
            rotateTextView.setTextColor(textColor);
            rotateTextView.setTextAlpha(textAlpha);
            rotateTextView.setTextSize(textSize);
            rotateTextView.setRotation(textRotate);
            rotateTextView.setSpace(space);
            // setText comes last so the stored color, alpha and size reach the rebuilt paint, and
            // it also triggers a redraw.
            rotateTextView.setText(mark);
        } else {
            // The programmatic constructor builds no layout, so setText must run before the view
            // is shown.
            rotateTextView = new RotateTextView(moduleContext.getContext(),textColor,textSize,textRotate,textAlpha,space);
            rotateTextView.setText(mark);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            activity.addContentView(rotateTextView,param);
        }
    }

    @JavascriptInterface
    public void jsmethod_remove(UZModuleContext moduleContext) {
        if (rotateTextView != null) {
            removeViewFromCurWindow(rotateTextView);
            rotateTextView = null;
        }
    }

    public void jsmethod_show(UZModuleContext moduleContext) {
        if (rotateTextView != null) {
            rotateTextView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Checks the context and then one level of base context; a context wrapped any deeper yields
     * null.
     */
    private final Activity getActivity(Context context) {
        if (context instanceof Activity)
            return (Activity) context;
        if (context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
            if (context instanceof Activity)
                return (Activity) context;
        }
        return null;
    }
}
