/*
 * A web panel that shows one file from the browser by loading its file URL. A WebViewClient
 * intercepts requests. Text entries are read, HTML-escaped and wrapped in a pre block, and binary
 * entries get a fixed page saying that sandbox files may not be opened with system apps. Any other
 * entry, or text that reads as empty, loads normally. showEntry sets currentEntry before loadUrl
 * because the interceptor reads it.
 */
package com.galnovex.mipm.sdk.filebrowser;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnovex.mipm.sdk.common.FileUtils;
import com.galnovex.mipm.sdk.common.HtmlInputStream;
import com.galnovex.mipm.sdk.ui.BaseWebPanel;
import com.galnovex.mipm.sdk.ui.PanelInfo;
import com.galnovex.mipm.sdk.ui.PanelNavigator;

public class FilePreview extends BaseWebPanel {

	private FileEntry currentEntry;

	public FilePreview(Context context, PanelInfo pi, PanelNavigator.Callback callback) {
		super(context, pi, callback);
		initWebView(context);
	}
	
	private void initWebView(Context context) {
		WebViewClient client = new WebViewClient() {
			@Override
			public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				WebResourceResponse response = null;
				// For a text entry, every intercepted URL, including the page's own file URL, is
				// read as text.
				if(currentEntry.isText()) {
					String text = FileUtils.readTextFile(url);
					// Empty or unreadable text returns null, so the WebView loads the URL itself.
					if(text == null || text.length() == 0) {
						return null;
					}
					StringBuilder sb = new StringBuilder();
					sb.append("<!DOCTYPE HTML>");
					sb.append("<html><head><meta charset='UTF-8'>");
					sb.append("<meta name='viewport' content='maximum-scale=1.0, minimum-scale=1.0, user-scalable=0, initial-scale=1.0, width=device-width'/>");
					sb.append("<title>[MIPM服务]代码预览</title>");
					sb.append("</head><body>");
					sb.append("<pre style='word-wrap:break-word;white-space:pre-wrap;'>");
					// Escaping makes the file's contents show literally instead of being read as
					// markup.
					text = Html.escapeHtml(text);
					sb.append(text);
					sb.append("</pre></body></html>");
					HtmlInputStream source = new HtmlInputStream(sb.toString(), url);
					response = new WebResourceResponse("text/html", "UTF-8", source);					
				} else if(currentEntry.isBinary()) {
					StringBuilder sb = new StringBuilder();
					sb.append("<!DOCTYPE HTML>");
					sb.append("<html><head><meta charset='UTF-8'>");
					sb.append("<meta name='viewport' content='maximum-scale=1.0, minimum-scale=1.0, user-scalable=0, initial-scale=1.0, width=device-width'/>");
					sb.append("<title>[MIPM服务]文件预览</title>");
					sb.append("</head><body>");
					sb.append("<pre style='word-wrap:break-word;white-space:pre-wrap;'>");					
					sb.append("沙箱文件不允许使用系统应用打开。");
					sb.append("</pre></body></html>");
					HtmlInputStream source = new HtmlInputStream(sb.toString(), url);
					response = new WebResourceResponse("text/html", "UTF-8", source);
				}
				// The status setter exists only from Lollipop on, so older versions keep the
				// default response status.
				if(response != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					response.setStatusCodeAndReasonPhrase(200, "OK");
				}					
				return response;
			}
		};
		setWebViewClient(client);
		setBackButtonText("关闭");
		setBackButtonVisible(true);
	}

	
	public final void showEntry(FileEntry entry) {		
		// JavaScript runs only for HTML entries. It is switched off explicitly for other entries
		// because the setting carries over from one entry to the next.
		if(entry.isHtml()) {
			setJavaScriptEnabled(true);
		} else {
			setJavaScriptEnabled(false);
		}
		this.currentEntry = entry;
		
		String filePath = entry.getFile().getAbsolutePath();
		// The title is the part after the last slash; for example, /data/x/notes.txt gives
		// notes.txt.
		int slash = filePath.lastIndexOf('/');
		if(slash >= 0) {
			setTitle(filePath.substring(slash + 1));
		} else {
			setTitle(filePath);
		}
		loadUrl("file://" + filePath);
	}
	
	@Override
	public void onBind(Object param) {
		// param must be a FileEntry; anything else throws ClassCastException here.
		FileEntry entry = (FileEntry)param;
		showEntry(entry);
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
}
