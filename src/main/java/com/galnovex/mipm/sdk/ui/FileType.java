/*
 * Classifies a path into one of five shared, immutable FileType instances by its lowercase
 * extension. The kind constants double as indexes into TYPES, so their values and the array order
 * must stay matched.
 */
package com.galnovex.mipm.sdk.ui;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The kind of a file-browser entry, from its extension: folder, text, html, image or binary.
 */
public final class FileType {

	public static final int FOLDER = 0;
	public static final int TEXT = 1;
	public static final int HTML = 2;
	public static final int IMAGE = 3;
	public static final int BINARY = 4;

	private static final List<String> HTML_EXT = Arrays.asList("html", "htm", "xhtml");
	private static final List<String> IMAGE_EXT = Arrays.asList("png", "jpg", "jpeg", "gif", "bmp", "webp", "svg", "ico");
	private static final List<String> TEXT_EXT = Arrays.asList("txt", "log", "json", "xml", "js", "css", "md",
			"csv", "ini", "conf", "cfg", "properties", "prop", "java", "sh", "yml", "yaml", "sql");

	private static final FileType[] TYPES = {new FileType(FOLDER), new FileType(TEXT), new FileType(HTML),
			new FileType(IMAGE), new FileType(BINARY)};

	public final int kind;

	private FileType(int kind) {
		this.kind = kind;
	}

	public static FileType folder() {
		return TYPES[FOLDER];
	}

	public static FileType text() {
		return TYPES[TEXT];
	}

	public static FileType forPath(Context context, String path) {
		// The name is the part after the last slash, and the extension is the part after the
		// name's last dot, lowercased with the root locale. Example: "/a/Index.HTML" gives "html"
		// and the HTML type. A name without a dot gives an extension that matches no list, so it
		// becomes BINARY. HTML is checked first, then image, then text.
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
		if(HTML_EXT.contains(ext)) {
			return TYPES[HTML];
		}
		if(IMAGE_EXT.contains(ext)) {
			return TYPES[IMAGE];
		}
		return TYPES[TEXT_EXT.contains(ext) ? TEXT : BINARY];
	}
}
