/*
 * Creates export files through the MediaStore Downloads collection, the path FileExporter takes
 * from Android 10 on. openStream inserts a row and opens a stream on it, and openWriter wraps that
 * stream in a 16 KB buffered text writer. Both return null instead of throwing when the row or the
 * stream cannot be created.
 */
package com.galnovex.mipm.sdk.export;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.galnovex.mipm.sdk.common.BufferedTextWriter;
import com.galnovex.mipm.sdk.export.FileExporter.StreamTarget;
import com.galnovex.mipm.sdk.export.FileExporter.WriterTarget;

import java.io.OutputStream;
import java.io.Writer;

final class MediaStoreExporter {
	
	final static WriterTarget openWriter(Context context, String fileName,
			String mimeType) {
		try {
			StreamTarget target = openStream(context, fileName, mimeType);
			if (target != null) {
				Writer writer = new BufferedTextWriter(target.stream,
						16384);
				return new WriterTarget(writer, target.uri);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	final static StreamTarget openStream(Context context, String fileName,
			String mimeType) {

		// The external Downloads collection is used when external storage is mounted, otherwise
		// the internal one.
		Uri uri = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) ? MediaStore.Downloads.EXTERNAL_CONTENT_URI
				: MediaStore.Downloads.INTERNAL_CONTENT_URI;
		
		if (mimeType == null) {
			// Byte exports pass a null type and are stored as generic binary data.
			mimeType = "application/octet-stream";
		}

		ContentValues contentVals = new ContentValues();
		contentVals.put(MediaStore.Downloads.MIME_TYPE, mimeType);
		contentVals.put(MediaStore.Downloads.DATE_TAKEN, System.currentTimeMillis());
		contentVals.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
		uri = context.getContentResolver().insert(uri, contentVals);

		if (uri == null) return null;
		try {
			OutputStream outs = context.getContentResolver().openOutputStream(uri);
			if (outs != null) {
				return new StreamTarget(outs, uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The inserted row is removed again so a failed open does not leave an empty entry in
			// Downloads.
			context.getContentResolver().delete(uri, null, null);
		}
		return null;
	}

}
