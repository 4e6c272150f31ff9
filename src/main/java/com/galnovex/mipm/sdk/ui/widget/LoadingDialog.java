/*
 * Holds one static popup and its view. show replaces any earlier popup, updateMessage changes the
 * shown text, and dismiss removes the popup. The static fields are touched only inside runnables
 * posted to the main thread, so calls never race one another.
 */
package com.galnovex.mipm.sdk.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * One progress popup at a time over a panel. Every call may come from any thread: the work is
 * posted to the main looper, in call order.
 */
public final class LoadingDialog {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static PopupWindow popup;
	private static LoadingView view;

	public static void show(final Context context, final String message, final View anchor) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				hide();
				view = new LoadingView(context);
				view.setMessage(message);
				popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// An anchor not yet attached to a window has no token. In that case the popup is
				// built but never shown, and a later dismiss still clears it.
				if(anchor.getWindowToken() != null) {
					popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
				}
			}
		});
	}

	public static void updateMessage(final String message) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if(view != null) {
					view.setMessage(message);
				}
			}
		});
	}

	public static void dismiss() {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				hide();
			}
		});
	}

	private static void hide() {
		if(popup != null) {
			popup.dismiss();
		}
		popup = null;
		view = null;
	}
}
