/*
 * Loads an image file into a full-colour bitmap. The path is checked first, so bad input gives
 * null rather than an error.
 */
package com.dorrobex.imagehandle.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;

public class BitmapUtils {

	/**
	 * Decodes a local image file. Returns null for an empty path, a missing file or data that
	 * is not an image.
	 */
	public static Bitmap getBitmapFromPath(Context context, String path) {
		if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// ARGB_8888 uses four bytes per pixel with alpha; a 4000x3000 photo, for example, takes
		// about 48 MB.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeFile(path, options);
	}
}
