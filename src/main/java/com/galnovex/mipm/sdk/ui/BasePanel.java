/*
 * Base view for every panel that the navigator shows. It is a white vertical layout whose first
 * child is a 48dp title bar, with subclass views added below it. The title bar's left button and
 * the hardware back key both lead to onBackPressed, which by default calls close(). close() and
 * openPanel both go through the navigator's callback, so a panel never touches the stack itself.
 */
package com.galnovex.mipm.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.galnovex.mipm.sdk.common.AppInfo;
import com.galnovex.mipm.sdk.common.LocaleStrings;

/**
 * A full-screen panel: a vertical layout with a title bar on top, the subclass's views below.
 * The PanelNavigator that created it opens other panels and closes this one.
 */
public class BasePanel extends LinearLayout {

	private final PanelInfo panelInfo;
	private final PanelNavigator.Callback callback;
	private final TitleBar titleBar;

	public BasePanel(Context context, PanelInfo pi, PanelNavigator.Callback callback) {
		super(context);
		this.panelInfo = pi;
		this.callback = callback;
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		// touches must not reach the panel or page below
		setClickable(true);
		setFocusableInTouchMode(true);
		titleBar = new TitleBar(context);
		addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, AppInfo.dpToPx(48)));
		titleBar.titleView.setText(pi.title);
		titleBar.backButton.setText(LocaleStrings.closeText);
		// This is only the default listener. A subclass that installs its own replaces it, and the
		// left button then closes the panel only if the new listener calls onBackPressed itself.
		setOnTitleButtonClickListener(new TitleBar.OnButtonClickListener() {
			@Override
			public void onLeftClick() {
				onBackPressed();
			}
			@Override
			public void onRightClick() {
			}
		});
	}

	public final PanelInfo getPanelInfo() {
		return panelInfo;
	}

	public final void setTitle(String title) {
		titleBar.titleView.setText(title);
	}

	public final void setBackButtonText(String text) {
		titleBar.backButton.setText(text);
	}

	public final void setBackButtonVisible(boolean visible) {
		titleBar.backButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public final void setOnTitleButtonClickListener(TitleBar.OnButtonClickListener listener) {
		titleBar.setOnButtonClickListener(listener);
	}

	public final void openPanel(String key, Object param) {
		callback.openPanel(key, param);
	}

	public final void close() {
		callback.closePanel(this);
	}

	/**
	 * Called with the param the panel is opened with.
	 */
	public void onBind(Object param) {
	}

	/**
	 * Returns true when the press was handled.
	 */
	public boolean onBackPressed() {
		close();
		return true;
	}

	/**
	 * True lets the navigator drop the panel once closed; false keeps it for the next open of its
	 * key.
	 */
	public boolean canClose() {
		// With this default, every closed panel is kept and reused, together with its views and
		// state, the next time its key is opened.
		return false;
	}

	/** Called when the navigator drops the panel. */
	void release() {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the down and the up back events are consumed, so the Activity never sees them. Only
		// the up event acts, so one press closes the panel once.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(event.getAction() == KeyEvent.ACTION_UP) {
				onBackPressed();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
