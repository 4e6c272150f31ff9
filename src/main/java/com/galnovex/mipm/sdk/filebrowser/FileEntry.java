/*
 * Wraps a File with a FileType that decides how the browser shows and opens it.
 */
package com.galnovex.mipm.sdk.filebrowser;

import com.galnovex.mipm.sdk.ui.FileType;

import java.io.File;

/**
 * A file or directory as the browser lists and opens it.
 */
public class FileEntry {

	private final File file;
	/**
	 * Must be set through setFileType or markAsText before any is- method is called, or those
	 * calls throw a NullPointerException.
	 */
	private FileType fileType;

	public FileEntry(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public String getName() {
		return file.getName();
	}

	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}

	public boolean isDirectory() {
		return fileType.kind == FileType.FOLDER;
	}

	public boolean isFile() {
		// True for every kind except FOLDER, including images and binaries.
		return !isDirectory();
	}

	public boolean isText() {
		return fileType.kind == FileType.TEXT;
	}

	public boolean isHtml() {
		return fileType.kind == FileType.HTML;
	}

	public boolean isImage() {
		return fileType.kind == FileType.IMAGE;
	}

	public boolean isBinary() {
		return fileType.kind == FileType.BINARY;
	}

	public void markAsText() {
		// Replaces whatever type was set, so the entry then opens as text.
		fileType = FileType.text();
	}
}
