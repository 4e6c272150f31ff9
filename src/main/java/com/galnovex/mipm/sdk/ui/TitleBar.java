/*
 * Horizontal blue bar holding a back button, a title that takes the remaining width, and a right
 * button that starts hidden. Clicks on either button go to a single listener that can be replaced
 * at any time. While no listener is set, clicks do nothing.
 */
package com.galnovex.mipm.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.mipm.sdk.common.AppInfo;

/**
 * The bar at the top of a panel: back button, title and right button.
 */
public class TitleBar extends LinearLayout {

	final TextView backButton;
	final TextView titleView;
	final TextView rightButton;
	private OnButtonClickListener listener;

	public TitleBar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xFF2F6FD6);
		backButton = button(context);
		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(17);
		titleView.setGravity(Gravity.CENTER);
		titleView.setSingleLine(true);
		// Long titles are cut at the start, so the end of a long path stays visible.
		titleView.setEllipsize(TextUtils.TruncateAt.START);
		rightButton = button(context);
		// INVISIBLE keeps the button's place in the layout, so showing it later does not shift the
		// title.
		rightButton.setVisibility(INVISIBLE);
		addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		// Zero width with weight 1 makes the title fill whatever space the two buttons leave.
		addView(titleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		addView(rightButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onLeftClick();
				}
			}
		});
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onRightClick();
				}
			}
		});
	}

	private static TextView button(Context context) {
		TextView button = new TextView(context);
		button.setTextColor(Color.WHITE);
		button.setTextSize(15);
		button.setGravity(Gravity.CENTER);
		int pad = AppInfo.dpToPx(12);
		button.setPadding(pad, 0, pad, 0);
		// The pressed state is added first because StateListDrawable uses the first state that
		// matches. The empty state set matches everything, so it must stay last.
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(0xFF1B4A99));
		bg.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
		button.setBackground(bg);
		return button;
	}

	/**
	 * Package-private: panels reach this through BasePanel.setOnTitleButtonClickListener.
	 */
	final void setOnButtonClickListener(OnButtonClickListener listener) {
		this.listener = listener;
	}

	public interface OnButtonClickListener {
		void onLeftClick();
		void onRightClick();
	}
}
