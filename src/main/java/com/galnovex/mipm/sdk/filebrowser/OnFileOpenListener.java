/*
 * Callback that opens a file in place of the browser's own handling.
 */
package com.galnovex.mipm.sdk.filebrowser;

/**
 * Takes over opening the files a FileBrowser's user picks.
 */
public interface OnFileOpenListener {
	void onFileOpen(FileEntry entry);
}
