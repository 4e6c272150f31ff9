/*
 * Immutable description of one registered panel. Each instance starts with its own empty params
 * object, and the package-private constructor means only this package creates entries.
 */
package com.galnovex.mipm.sdk.ui;

import org.json.JSONObject;

/**
 * What the registry knows of a panel: its key, title, the params its requests are built from and an
 * optional path (a start directory or a page URL).
 */
public final class PanelInfo {

	public final String key;
	public final String title;
	public final JSONObject params;
	private final String path;

	PanelInfo(String key, String title, String path) {
		this.key = key;
		this.title = title;
		this.params = new JSONObject();
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
