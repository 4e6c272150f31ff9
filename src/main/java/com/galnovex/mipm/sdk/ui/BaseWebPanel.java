/*
 * Panel that embeds a WebView below the title bar and exposes Java to the page through a bridge
 * object. Each page call is parsed into an ApiRequest whose responder posts every result back to
 * the WebView's thread as a script call. dispatch then decides whether to answer at once.
 * Subclasses override dispatch and buildCacheInfo, and release destroys the WebView when the
 * navigator drops the panel.
 */
package com.galnovex.mipm.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnovex.mipm.sdk.ui.widget.api.ApiRequest;
import com.galnovex.mipm.sdk.ui.widget.api.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A panel holding a WebView that may read files. When the panel's info has a path, that page is
 * loaded. The page reaches the panel through the object "mipm":
 * <ul>
 * <li>mipm.call(method, paramsJson, callbackId) runs dispatch(method, request). A non-null answer
 * is returned at once; a null one means the results come later through request.sendResult, each
 * as a call of the page's mipmCallback(callbackId, result, finished).</li>
 * <li>mipm.cacheInfo(param) returns buildCacheInfo(param).</li>
 * </ul>
 */
public class BaseWebPanel extends BasePanel {

	private final WebView webView;

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
	public BaseWebPanel(Context context, PanelInfo pi, PanelNavigator.Callback callback) {
		super(context, pi, callback);
		webView = new WebView(context);
		webView.getSettings().setAllowFileAccess(true);
		webView.setWebViewClient(new WebViewClient());
		webView.addJavascriptInterface(new Bridge(), "mipm");
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// JavaScript is switched on only for a panel whose info carries a page path; any other
		// panel starts with the WebView's default settings.
		if(pi.getPath() != null) {
			setJavaScriptEnabled(true);
			loadUrl(pi.getPath());
		}
	}

	public final void setWebViewClient(WebViewClient client) {
		webView.setWebViewClient(client);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public final void setJavaScriptEnabled(boolean enabled) {
		webView.getSettings().setJavaScriptEnabled(enabled);
	}

	public final void loadUrl(String url) {
		webView.loadUrl(url);
	}

	/**
	 * Answers a page call. Null means no answer now: results, if any, go through sendResult.
	 */
	public ApiResult dispatch(String method, ApiRequest request) {
		return null;
	}

	/**
	 * The JSON text the page shows as its cache list.
	 */
	public String buildCacheInfo(Object param) {
		return "{}";
	}

	@Override
	void release() {
		webView.destroy();
	}

	/** A request whose results are delivered to the page under callbackId (none when null). */
	static ApiRequest newRequest(JSONObject params, final WebView target, final String callbackId) {
		if(target == null) {
			return new ApiRequest(params, null);
		}
		return new ApiRequest(params, new ApiRequest.Responder() {
			@Override
			public void onResult(JSONObject result, boolean finished) {
				// The callback id is quoted as a JSON string, and a null result concatenates as
				// the text null. Example: id "7", result {"n":1} and finished true give
				// mipmCallback("7",{"n":1},true).
				final String js = "mipmCallback(" + JSONObject.quote(callbackId) + "," + result + "," + finished + ")";
				// Results may be sent from any thread, so the script call is posted to the view's
				// thread, where WebView calls must run.
				target.post(new Runnable() {
					@Override
					public void run() {
						target.evaluateJavascript(js, null);
					}
				});
			}
		});
	}

	/** The object the page calls as "mipm". */
	public final class Bridge {

		@JavascriptInterface
		public String call(String method, String params, String callbackId) {
			JSONObject json;
			try {
				// A missing or malformed params string becomes an empty object, so dispatch always
				// receives a request.
				json = params == null ? new JSONObject() : new JSONObject(params);
			} catch (JSONException e) {
				json = new JSONObject();
			}
			ApiResult result = dispatch(method, newRequest(json, webView, callbackId));
			return result == null ? null : result.toString();
		}

		@JavascriptInterface
		public String cacheInfo(String param) {
			return buildCacheInfo(param);
		}
	}
}
