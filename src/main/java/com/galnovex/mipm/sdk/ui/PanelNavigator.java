/*
 * Static registry of panels plus one stack of panels per Activity. open finds or creates a Stack
 * view inside the Activity's content frame. The Stack looks the key up, reuses a kept panel or
 * builds a new one, and pushes it on top. Panels call back into the Stack through Callback to open
 * further panels or close themselves. On close, canClose decides whether the panel is released or
 * kept for reuse.
 */
package com.galnovex.mipm.sdk.ui;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galnovex.mipm.sdk.cache.CacheHandler;
import com.galnovex.mipm.sdk.filebrowser.CopyToDownloads;
import com.galnovex.mipm.sdk.filebrowser.FileBrowser;
import com.galnovex.mipm.sdk.filebrowser.FilePreview;
import com.galnovex.mipm.sdk.filebrowser.SqliteTables;
import com.galnovex.mipm.sdk.ui.widget.api.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The registry of panels and the entry that opens one by key over an Activity's content. Panels
 * stack in the order they are opened; closing one shows the one below.
 */
public final class PanelNavigator {

	public static final String FILE_BROWSER = "file_browser";
	public static final String CACHE = "cache";

	/**
	 * The LinkedHashMap keeps registration order. Keys must be unique, because a later add
	 * replaces an earlier entry under the same key.
	 */
	private static final Map<String, PanelInfo> REGISTRY = new LinkedHashMap<String, PanelInfo>();

	static {
		add(new PanelInfo(FILE_BROWSER, "沙箱文件", null));
		add(new PanelInfo("file_preview", "文件预览", null));
		add(new PanelInfo("sqlite_tables", "SQLite 数据库浏览器", null));
		add(new PanelInfo("action_copy_to", "拷贝到系统下载目录", null));
		add(new PanelInfo(CACHE, "缓存清理", "file:///android_asset/mipm/cache.html"));
	}

	private static void add(PanelInfo pi) {
		REGISTRY.put(pi.key, pi);
	}

	/**
	 * Opens the panel registered under key over the activity's content, on the main thread. A
	 * param that is not null is bound to the panel (onBind): a FileEntry for "file_preview",
	 * "sqlite_tables" and "action_copy_to"; any param makes the "file_browser" reload from its
	 * start and the "cache" panel start a full data clean. Returns the panel, or null for an
	 * unknown key.
	 */
	public static BasePanel open(Activity activity, String key, Object param) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		Stack stack = null;
		// If several Stack children exist, the loop keeps the last one it finds.
		for(int i = 0; i < content.getChildCount(); i++) {
			if(content.getChildAt(i) instanceof Stack) {
				stack = (Stack) content.getChildAt(i);
			}
		}
		// A Stack is created once per content frame and reused after that, even while it is
		// hidden.
		if(stack == null) {
			stack = new Stack(activity);
			content.addView(stack, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return stack.show(key, param);
	}

	/**
	 * A request for a call made from Java rather than from a page: its results go nowhere.
	 */
	public static ApiRequest createRequest(JSONObject params) {
		return BaseWebPanel.newRequest(params, null, null);
	}

	public interface Callback {
		void openPanel(String key, Object param);
		void closePanel(BasePanel panel);
	}

	/** The panels over one Activity; hidden while none is shown. */
	private static final class Stack extends FrameLayout implements Callback {

		private final List<BasePanel> shown = new ArrayList<BasePanel>();
		// panels whose canClose() is false, kept for the next open of their key
		private final Map<String, BasePanel> kept = new HashMap<String, BasePanel>();

		Stack(Activity activity) {
			super(activity);
		}

		BasePanel show(String key, Object param) {
			PanelInfo pi = REGISTRY.get(key);
			if(pi == null) {
				return null;
			}
			// A kept panel is removed from the map when it is shown again, so one instance is
			// never both kept and shown. It comes back with its old state.
			BasePanel panel = kept.remove(key);
			if(panel == null) {
				panel = create(pi);
			}
			setVisibility(VISIBLE);
			bringToFront();
			// A child added last is drawn above the earlier ones in the FrameLayout. bringToFront
			// does the same for the Stack among the content's children.
			addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			shown.add(panel);
			panel.requestFocus();
			// onBind runs after the panel is attached and focused. With a null param, a reused
			// panel keeps whatever it showed before.
			if(param != null) {
				panel.onBind(param);
			}
			return panel;
		}

		private BasePanel create(PanelInfo pi) {
			switch(pi.key) {
			case FILE_BROWSER:
				return new FileBrowser(getContext(), pi, this);
			case "file_preview":
				return new FilePreview(getContext(), pi, this);
			case "sqlite_tables":
				return new SqliteTables(getContext(), pi, this);
			case "action_copy_to":
				return new CopyToDownloads(getContext(), pi, this);
			}
			// Every other registered key, which here is only "cache", falls through to the cache
			// panel.
			return new CacheHandler(getContext(), pi, this);
		}

		@Override
		public void openPanel(String key, Object param) {
			show(key, param);
		}

		@Override
		public void closePanel(BasePanel panel) {
			// A panel that is not in the shown list, because it was already closed or never shown,
			// is ignored, so a second close has no effect.
			if(!shown.remove(panel)) {
				return;
			}
			removeView(panel);
			if(panel.canClose()) {
				panel.release();
			} else {
				kept.put(panel.getPanelInfo().key, panel);
			}
			// When the last panel leaves, the Stack is hidden. Otherwise the new top panel takes
			// focus so that it receives the back key.
			if(shown.isEmpty()) {
				setVisibility(GONE);
			} else {
				shown.get(shown.size() - 1).requestFocus();
			}
		}
	}
}
