/*
 * Stamps text onto images. drawNew copies the source bitmap, splits every text entry into lines,
 * sizes them by the display density and places the whole block at the chosen anchor with an 8 dp
 * margin. The source bitmap itself is never drawn on.
 */
package com.dorrobex.imagehandle.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws lines of text on a copy of an image at one of eight anchors.
 */
public class WaterMask {

	/**
	 * The anchors, in reading order: the three top ones, the left and right middles, then the
	 * three bottom ones.
	 */
	public static final int TOP_LEFT = 0;
	public static final int TOP_CENTER = 1;
	public static final int TOP_RIGHT = 2;
	public static final int CENTER_LEFT = 3;
	public static final int CENTER_RIGHT = 4;
	public static final int BOTTOM_LEFT = 5;
	public static final int BOTTOM_CENTER = 6;
	public static final int BOTTOM_RIGHT = 7;

	/**
	 * Settings for one stamp. The defaults give white 14 dp text at half opacity in the
	 * bottom-left corner.
	 */
	public static class WaterMaskParam {
		/** Text size in dp. */
		public int txtSize = 14;
		/** One of the anchors above. */
		public int location = BOTTOM_LEFT;
		public int txtColor = 0xffffffff;
		/** 0 transparent .. 1 opaque. */
		public float textAlpha = 0.5f;
		/** Each entry may hold several lines separated by "\n". */
		public List<String> txt = new ArrayList<String>();
	}

	/**
	 * Returns a mutable copy of src with the text drawn on it, or null when src is null.
	 */
	public static Bitmap drawNew(Context context, Bitmap src, WaterMaskParam param) {
		if (src == null) {
			return null;
		}
		// A source whose config is unknown is copied as ARGB_8888. The copy must be mutable for a
		// Canvas to draw on it.
		Bitmap.Config config = src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888;
		Bitmap out = src.copy(config, true);
		Canvas canvas = new Canvas(out);

		float density = context.getResources().getDisplayMetrics().density;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(param.txtColor);
		// setAlpha after setColor replaces the colour's own alpha; for example, 0.5 gives
		// round(127.5) = 128.
		paint.setAlpha(Math.round(param.textAlpha * 255));
		paint.setTextSize(param.txtSize * density);

		List<String> lines = new ArrayList<String>();
		for (String t : param.txt) {
			// The -1 limit keeps trailing empty strings, so "a\n" yields two lines and the empty
			// one still takes up a line of height.
			for (String line : t.split("\n", -1)) {
				lines.add(line);
			}
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		float lineHeight = fm.descent - fm.ascent;
		float blockHeight = lineHeight * lines.size();
		float margin = 8 * density;

		// Column 0 is left, 1 is centre and 2 is right. Any location not in the first two groups
		// lands in the right column.
		int column = param.location == TOP_LEFT || param.location == CENTER_LEFT || param.location == BOTTOM_LEFT ? 0
				: param.location == TOP_CENTER || param.location == BOTTOM_CENTER ? 1 : 2;
		float top;
		// Rows follow from the order of the constants: 0 to 2 are top, 3 and 4 are vertically
		// centred, and the rest are bottom. For example, two lines of 30 px with a 16 px margin on
		// a 1000 px high image at a bottom anchor give top = 1000 - 16 - 60 = 924.
		if (param.location <= TOP_RIGHT) {
			top = margin;
		} else if (param.location <= CENTER_RIGHT) {
			top = (out.getHeight() - blockHeight) / 2;
		} else {
			top = out.getHeight() - margin - blockHeight;
		}

		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			float width = paint.measureText(line);
			float x = column == 0 ? margin
					: column == 1 ? (out.getWidth() - width) / 2 : out.getWidth() - margin - width;
			// Ascent is negative, so subtracting it moves from the top of the line down to its
			// baseline, which is where drawText places the text.
			canvas.drawText(line, x, top + lineHeight * i - fm.ascent, paint);
		}
		return out;
	}
}
