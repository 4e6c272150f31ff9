/*
 * A fixed list of actions offered for a long-pressed file, each pairing an internal key with a
 * display label. A label's index in getActionLabels is the same index that getActionKey turns back
 * into its key.
 */
package com.galnovex.mipm.sdk.filebrowser;

import java.util.ArrayList;
import java.util.List;

final class FileActions {

	static final List<ActionItem> ACTIONS;
	
	static {
		ACTIONS = new ArrayList<ActionItem>();
		ACTIONS.add(new ActionItem("sqlite_tables", "SQLite 数据库浏览器"));
		ACTIONS.add(new ActionItem("action_copy_to", "拷贝到系统下载目录"));
		
	}
	
	static String getActionKey(int position) {
		// An out-of-range position gives null, which the dialog treats as an unsupported action.
		if(position < 0 || position >= ACTIONS.size()) {
			return null;
		}
		ActionItem item = ACTIONS.get(position);
		return item.key;
	}
	
	static String[] getActionLabels() {
		int size = ACTIONS.size();
		String[] labels = new String[size];
		for(int i = 0; i < size; i++) {
			ActionItem item = ACTIONS.get(i);
			labels[i] = item.label;
		}
		return labels;
	}
	
	private static class ActionItem {
		
		final String key;
		final String label;
		
		ActionItem(String key, String label) {
			this.key = key;
			this.label = label;
		}
	}
}
