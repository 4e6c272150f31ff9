/*
 * The scrolling list a FileBrowser shows its entries in.
 */
package com.galnovex.mipm.sdk.filebrowser;

import android.content.Context;
import android.widget.ListView;

/**
 * The list of a FileBrowser.
 */
class FileListView extends ListView {

	FileListView(Context context) {
		super(context);
	}
}
