package com.galnovex.mipm.sdk.export;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.galnovex.mipm.sdk.common.BufferedTextWriter;
import com.galnovex.mipm.sdk.common.DateFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public final class FileExporter {

	/**
	 * Holder returned to callers: the open byte stream plus the Uri under which the written file
	 * can later be found.
	 */
	public static class StreamTarget {
		public final OutputStream stream;
		public final Uri uri;

		StreamTarget(OutputStream stream, Uri uri) {
			this.stream = stream;
			this.uri = uri;
		}
	}

	public static class WriterTarget {
		public final Writer writer;
		public final Uri uri;

		WriterTarget(Writer writer, Uri uri) {
			this.writer = writer;
			this.uri = uri;
		}
	}

	/**
	 * 获取一个指定文件名的输出流
	 * @param context 上下文
	 * @param fileName 文件名
	 * @return 输出流
	 * @throws FileNotFoundException 当文件无法创建.
	 */
	public static StreamTarget openOutputStream(Context context,
			String fileName) throws IOException {
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			if (fileName == null) {
				// Without a name, the file is called DateFormatter.defaultFileName() plus ".copy".
				// From Q on, a null name is passed through unchanged.
				fileName = DateFormatter.defaultFileName() + ".copy";
			}
			File dir = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DOWNLOADS);
			File file = new File(dir, fileName);
			Uri uri = Uri.parse("file://" + file.getAbsolutePath());
			FileOutputStream fos = new FileOutputStream(file);
			return new StreamTarget(fos, uri);
		}
		else {
			return MediaStoreExporter.openStream(context, fileName, null);
		}
	}

	/**
	 * 获取一个指定文件名的文本输出流
	 * @param context 上下文
	 * @param fileName 文件名
	 * @return Writer writer 对象.
	 * @throws IOException 当文件无法创建.
	 */
	public static WriterTarget openTextWriter(Context context, String fileName)
			throws IOException {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			/* Android 10 之前直接访问 Download 下的文件。 */
			if (fileName == null) {
				fileName = DateFormatter.defaultFileName();
			}
			// The ".txt" suffix is added on this path only, and also to a given name, so "logs"
			// becomes "logs.txt". The Q path keeps the name as it is and sets the text/plain type
			// instead.
			fileName = fileName + ".txt";
			File dir = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DOWNLOADS);
			File file = new File(dir, fileName);
			Uri uri = Uri.parse("file://" + file.getAbsolutePath());
			Writer writer = new BufferedTextWriter(file,
					16384);
			return new WriterTarget(writer, uri);
		}
		else {
			return MediaStoreExporter.openWriter(context, fileName, "text/plain");
		}
	}
}
