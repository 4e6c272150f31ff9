/*
 * Holds one process-wide watermark view driven by plain JSON instead of a module context.
 * showWaterMark follows the same path as WaterMaker.jsmethod_add but defaults opacity to 100.
 * updateWaterMaker changes only the color, size, angle and text of an existing view, leaving alpha
 * and spacing as they were. remove sets the view to GONE rather than detaching it, so show or the
 * next showWaterMark reuses the same view.
 */
package com.galnovex.plugin.watermaker;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

public class WaterMakerManager {

    private final Context mContext;
    private RotateTextView rotateTextView;

    /**
     * volatile lets the double-checked locking in getInstance see a fully built instance.
     */
    private static volatile WaterMakerManager instance;

    private WaterMakerManager(Context context) {
        mContext = context;
    }

    /**
     * The first call's context is kept in the static instance, and the context passed on later
     * calls is ignored.
     */
    public static WaterMakerManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WaterMakerManager.class) {
                if (instance == null) {
                    instance = new WaterMakerManager(context);
                }
            }
        }
        return instance;
    }


    public void showWaterMark(JSONObject moduleContext) {
        JSONObject styles = moduleContext.optJSONObject("styles");
        int textSize, textRotate,textAlpha,space;
        String textColor;
        if (null != styles){
            textColor = styles.optString("color","rgba(1,0,0,0.3)");
            textSize = styles.optInt("size",16);
            textRotate = styles.optInt("angle",45);
            space = styles.optInt("space",0);
            // Opacity 100 maps to full paint alpha 255, unless dark mode forces 25.
            textAlpha = styles.optInt("opaque",100);
        }else {
            textColor = "rgba(1,0,0,0.3)";
            textSize = 16;
            textRotate = 45;
            space = 0;
            textAlpha = 100;
        }
        String mark = moduleContext.optString("mark");
        if (TextUtils.isEmpty(mark)) return;

        if (rotateTextView != null) {
            rotateTextView.setVisibility(View.VISIBLE);
            rotateTextView.setTextColor(textColor);
            rotateTextView.setTextSize(textSize);
            rotateTextView.setRotation(textRotate);
            rotateTextView.setTextAlpha(textAlpha);
            rotateTextView.setSpace(space);
            rotateTextView.setText(mark);
        } else {
            rotateTextView = new RotateTextView(mContext,textColor,textSize,textRotate,textAlpha,space);
            rotateTextView.setText(mark);
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            rotateTextView.setLayoutParams(param);
            // The activity comes from the context of the first getInstance call.
            getActivity(mContext).addContentView(rotateTextView,param);
        }
    }
    public void updateWaterMaker(JSONObject jsonObject) {
        if (rotateTextView != null) {
            int textSize,textRotate;
            String textColor;
            JSONObject styles = jsonObject.optJSONObject("styles");
            if (null != styles){
                textColor = styles.optString("color","rgba(1,0,0,0.3)");
                textSize = styles.optInt("size",16);
                textRotate = styles.optInt("angle",45);
            }else {
                textColor = "rgba(1,0,0,0.3)";
                textSize =16;
                textRotate = 45;
            }
            // A missing mark gives an empty string, so setText clears the layout and the view
            // draws nothing while staying visible.
            String mark = jsonObject.optString("mark");

            rotateTextView.setVisibility(View.VISIBLE);
            rotateTextView.setTextColor(textColor);
            rotateTextView.setTextSize(textSize);
            rotateTextView.setRotation(textRotate);
            rotateTextView.setText(mark);
        }
    }

    /**
     * Hides the view rather than detaching it, so it stays attached and keeps its settings.
     */
    public void remove() {
        if (rotateTextView != null) {
            rotateTextView.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (rotateTextView != null) {
            rotateTextView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Same lookup as in WaterMaker: the context itself or one level of base context, else null.
     */
    private Activity getActivity(Context context) {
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
