/*
 * TextView styled as a padded, rounded, translucent dark box with centred white text; setMessage
 * simply replaces the text.
 */
package com.galnovex.mipm.sdk.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.galnovex.mipm.sdk.common.AppInfo;

/**
 * A rounded grey box with a one-line message: the empty-list notice and the body of LoadingDialog.
 */
public class LoadingView extends TextView {

	public LoadingView(Context context) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(15);
		setGravity(Gravity.CENTER);
		int pad = AppInfo.dpToPx(16);
		setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		// The 0xCC alpha leaves whatever lies behind faintly visible.
		bg.setColor(0xCC333333);
		bg.setCornerRadius(AppInfo.dpToPx(8));
		setBackground(bg);
	}

	public void setMessage(CharSequence message) {
		setText(message);
	}
}
