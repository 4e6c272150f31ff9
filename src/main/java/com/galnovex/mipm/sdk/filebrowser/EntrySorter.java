/*
 * Sorts file browser entries in place by name, ignoring case.
 */
package com.galnovex.mipm.sdk.filebrowser;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders entries by name, ignoring case.
 */
final class EntrySorter {

	private static final Comparator<FileEntry> BY_NAME = new Comparator<FileEntry>() {
		@Override
		public int compare(FileEntry a, FileEntry b) {
			// Collections.sort is stable, so names that differ only in case keep their order from
			// the list.
			return a.getName().compareToIgnoreCase(b.getName());
		}
	};

	static void sort(List<FileEntry> entries) {
		Collections.sort(entries, BY_NAME);
	}
}
