/*
 * Serves cache-related API calls for a web panel and, on bind, starts wiping app data. dispatch
 * sends capacity to a synchronous size formatter. cleanCache and cleanData show a loading dialog,
 * hand the work to CacheManager's background tasks and stream progress back through
 * request.sendResult from a listener. buildCacheInfo reports each cache entry from CacheManager
 * with its measured size, plus the grand total.
 */
package com.galnovex.mipm.sdk.cache;

import android.content.Context;

import com.galnovex.mipm.sdk.common.AppInfo;
import com.galnovex.mipm.sdk.common.DateFormatter;
import com.galnovex.mipm.sdk.common.FileUtils;
import com.galnovex.mipm.sdk.common.JsonBuilder;
import com.galnovex.mipm.sdk.ui.BaseWebPanel;
import com.galnovex.mipm.sdk.ui.PanelInfo;
import com.galnovex.mipm.sdk.ui.PanelNavigator;
import com.galnovex.mipm.sdk.ui.widget.LoadingDialog;
import com.galnovex.mipm.sdk.ui.widget.api.ApiRequest;
import com.galnovex.mipm.sdk.ui.widget.api.ApiResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheHandler extends BaseWebPanel {
	
	/**
	 * A single object reused by buildProgressJson, so every progress and completion message sends
	 * this same instance with its fields overwritten.
	 */
	final JSONObject result = new JSONObject();

	public CacheHandler(Context context, PanelInfo pi, PanelNavigator.Callback callback) {
		super(context, pi, callback);
		initHandler(context);
	}
	
	/**
	 * All four fields are overwritten on each call, so no value from an earlier message lingers.
	 * total is sent as formatted size text, not bytes.
	 */
	private JSONObject buildProgressJson(int status, long total, double progress, String msg) {
		try {
			result.put("status", status);
			result.put("progress", progress);
			result.put("total", DateFormatter.formatSize(total));
			result.put("msg", msg);
		} catch (JSONException e) {
		}
		return result;
	}
	
	private void initHandler(Context context) {
	}
		
	/**
	 * Synchronous, unlike the clean calls: the byte count in the request's total field is
	 * formatted and returned directly.
	 */
	private ApiResult capacity(ApiRequest request) {
		long bytes = request.getLong("total");
		String text = DateFormatter.formatSize(bytes);		
		return new ApiResult(text);
	}
	
	private void cleanCache(final ApiRequest request) {
		JSONArray array = request.getJsonArray("list");
		// A missing or empty list returns before any dialog shows, so the page gets no result at
		// all for this call.
		if(array == null || array.length() == 0) {
			return;
		}
		List<String> list = new ArrayList<String>();
		for(int i = 0; i < array.length(); i++) {
			String key = array.optString(i);
			list.add(key);
		}
		// Status 0 updates the dialog and sends with the flag false. Status 1 dismisses the dialog
		// and sends with the flag true. Any other status is ignored.
		CacheManager.ProgressListener listener = new CacheManager.ProgressListener() {
			@Override
			public void onProgress(int status, long total, double progress, String msg) {
				if(status == 0) {
					LoadingDialog.updateMessage("清理中："+ DateFormatter.formatDecimal(2, progress) + "%");
					request.sendResult(buildProgressJson(status, total, progress, "清理中"), false);
				} else if(status == 1) {
					LoadingDialog.dismiss();
					request.sendResult(buildProgressJson(status, total, progress, "清理完成"), true);
				}				
			}
		};	
		// If a cache task is already running, CacheManager only swaps in this listener, so this
		// request gets the remaining progress and the earlier request hears nothing more.
		LoadingDialog.show(getContext(), "开始清理", getRootView());
		CacheManager.clearCacheKeys(getContext(), list, listener);

	}
	
	private void cleanData(final ApiRequest request) {		
		CacheManager.ProgressListener listener = new CacheManager.ProgressListener() {
			@Override
			public void onProgress(int status, long total, double progress, String msg) {
				if(status == 0) {
					LoadingDialog.updateMessage("清理中："+ DateFormatter.formatDecimal(2, progress) + "%");
					request.sendResult(buildProgressJson(0, total, progress, "清理中"), false);
				} else if(status == 1) {
					LoadingDialog.dismiss();
					request.sendResult(buildProgressJson(1, total, progress, "清理完成"), true);
				}				
			}
		};
		LoadingDialog.show(getContext(), "开始清理", getRootView());
		CacheManager.clearAllData(getContext(), listener);
	}

	@Override
	public ApiResult dispatch(String method, ApiRequest apiRequest) {
		// capacity answers at once. The clean methods return null and reply later through
		// sendResult. Unknown methods also get null.
		switch(method) {
		case "capacity":
			return capacity(apiRequest);
		case "cleanCache":
			cleanCache(apiRequest);
			return null;
		case "cleanData":
			cleanData(apiRequest);
			return null;
		}
		return null;
	}

	@Override
	public void onBind(Object param) {
		// Binding the panel at once starts a full data wipe, using a request built from the
		// panel's own params.
		cleanData(PanelNavigator.createRequest(getPanelInfo().params));
	}

	@Override
	public boolean onBackPressed() {
		close();
		return true;
	}

	@Override
	public boolean canClose() {
		return true;
	}

	@Override
	public String buildCacheInfo(Object param) {
		JsonBuilder builder = new JsonBuilder();
		JSONArray array = new JSONArray();
		Map<String, CacheManager.CacheEntry> entries = CacheManager.getCacheEntries(getContext());
		long total = 0;
		for(Map.Entry<String, CacheManager.CacheEntry> entry : entries.entrySet()) {
			CacheManager.CacheEntry ce = entry.getValue();	
			List<File> files = ce.files;
			long size = FileUtils.getTotalSize(files, CacheManager.getCacheKeys());
			total += size;
			JsonBuilder jb = new JsonBuilder();
			jb.put("size", DateFormatter.formatSize(size));
			jb.put("name", ce.name);
			jb.put("des", ce.description);
			jb.put("tag", ce.tag);
			jb.put("tl", size);
			array.put(jb.build());
		}		
		builder.put("cacheInfo", array);
		builder.put("total", DateFormatter.formatSize(total));
		builder.put("appname", AppInfo.getAppName());
		return builder.toString();
	}
}
