/*
 * Exposes image edits to the script side of the host: pixelating, pasting one image onto another,
 * drawing text, and a text watermark. Each jsmethod_ entry reads its arguments from the
 * UZModuleContext, resolves paths with makeRealPath, loads a bitmap, runs a static helper that
 * returns a new bitmap, and writes that bitmap as a quality-100 JPEG named IMG plus the current
 * millisecond time. It then reports the file path, or {status:false} if any step throws.
 * Watermark-image and text output go to cacheFile; mosaic and text-watermark output go to the
 * internal cache directory.
 */
package com.dorrobex.imagehandle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.dorrobex.imagehandle.utils.BitmapUtils;
import com.dorrobex.imagehandle.utils.WaterMask;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageHandleModule extends UZModule {
   
	/**
	 * Subfolder "imageHandle" of the external cache, created once in the constructor so later
	 * writes need no directory check.
	 */
	public File cacheFile;
	public ImageHandleModule(UZWebView webView) {
		super(webView);
		cacheFile = new File(this.context().getExternalCacheDir(), "imageHandle");
		if(!cacheFile.exists()){
			cacheFile.mkdirs();
		}
	}

	public void jsmethod_setMosaic(UZModuleContext uzModuleContext){

		// The block size below is 20 dp converted to pixels, so the pixelation is coarser in
		// pixels on denser screens.
		String path = uzModuleContext.makeRealPath(uzModuleContext.optString("path"));
		
		// If the image cannot be loaded, BitmapMosaic returns null and compress throws inside the
		// try, ending in callbackErr.
		Bitmap bitmap = UZUtility.getLocalImage(path);
		try {
			File outFile = new File(this.context().getCacheDir(), "IMG"
					+ System.currentTimeMillis() + ".jpg");
			Bitmap mosaicBitmap =  BitmapMosaic(bitmap,UZUtility.dipToPix(20));
			try (FileOutputStream out = new FileOutputStream(outFile)) {
				mosaicBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			callbackSuccess(uzModuleContext,outFile.getAbsolutePath());
		} catch (Exception e) {
			callbackErr(uzModuleContext);
		}	
	}

	public void callbackErr(UZModuleContext moduleContext){
		JSONObject ret = new JSONObject();
		try {
			ret.put("status", false);
			moduleContext.success(ret, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replies {status:true, path}; callbackImageSuccess sends the same shape under the key "image"
	 * instead.
	 */
	public void callbackSuccess(UZModuleContext moduleContext,String realPath){
		JSONObject ret = new JSONObject();
		try {
			ret.put("status", true);
			ret.put("path", realPath);
			moduleContext.success(ret, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void callbackImageSuccess(UZModuleContext moduleContext,String realPath){
		JSONObject ret = new JSONObject();
		try {
			ret.put("status", true);
			ret.put("image", realPath);
			moduleContext.success(ret, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Splits the image into block-by-block cells, averages each cell's A, R, G and B channels, and
	 * fills the cell with that mean in a new ARGB_8888 bitmap. It returns null for a null, empty
	 * or recycled source. Example: 45x30 with block 20 gives counts 2 and 1, so a full 20x20 cell
	 * at (0,0), a 5x20 right edge, a 20x10 bottom edge and a 5x10 corner.
	 */
	public static Bitmap BitmapMosaic(Bitmap srcBitmap, int mosaicSize) {
		if (srcBitmap == null || srcBitmap.getWidth() == 0
				|| srcBitmap.getHeight() == 0 || srcBitmap.isRecycled()) {
			return null;
		}

		int bitmapWidth = srcBitmap.getWidth();
		int bitmapHeight = srcBitmap.getHeight();
		Bitmap mosaicBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

		int block = mosaicSize;

		int xMosaicBlockCount = bitmapWidth / block;
		int yMosaicBlockCount = bitmapHeight / block;

		int rgb = 0;
		int aValue = 0;
		int rValue = 0;
		int gValue = 0;
		int bValue = 0;
		int count = 0;
		// Sized for a full cell; edge cells use only its first count entries.
		int[] pixels = new int[block * block];

		for (int i = 0; i <= xMosaicBlockCount; i++) {
			for (int j = 0; j <= yMosaicBlockCount; j++) {

				int xBlockSize = 0;
				int yBlockSize = 0;
				int type = 0;

				// edge blocks on the right/bottom only cover the remaining pixels
				if (i == xMosaicBlockCount && j != yMosaicBlockCount) {
					xBlockSize = bitmapWidth % block;
					yBlockSize = block;
					type = 1;
				} else if ( i != xMosaicBlockCount && j == yMosaicBlockCount) {
					xBlockSize = block;
					yBlockSize = bitmapHeight % block;
					type = 2;
				} else if (i == xMosaicBlockCount && j == yMosaicBlockCount) {
					xBlockSize = bitmapWidth % block;
					yBlockSize = bitmapHeight % block;
					type = 3;
				} else {
					xBlockSize = block;
					yBlockSize = block;
				}

				count = xBlockSize * yBlockSize;
				// A zero remainder means the strip is empty; break leaves the j loop, so with a
				// width that divides evenly, such as 40, the whole i == xMosaicBlockCount column
				// is skipped.
				if (count == 0) {
					break;
				}
				// Edge cells pass xBlockSize as the stride, so their rows pack contiguously into
				// the front of pixels and line up with the count-based loops.
				switch (type) {
				case 1:
					srcBitmap.getPixels(pixels, 0, xBlockSize, i * block, j * block, xBlockSize, yBlockSize);
					break;
				case 2:
					srcBitmap.getPixels(pixels, 0, xBlockSize, i * block, j * block, xBlockSize, yBlockSize);
					break;
				case 3:
					srcBitmap.getPixels(pixels, 0, xBlockSize, i * block, j * block, xBlockSize, yBlockSize);
					break;

				default:
					srcBitmap.getPixels(pixels, 0, block, i * block, j * block, block, block);
				}

				// Sums reset per cell; a full 20-pixel cell sums at most 400 × 255 = 102000 per
				// channel, well inside int.
				rValue = gValue = bValue = aValue = 0;
				for (int k = 0; k < count; k++) {
					rValue += Color.red(pixels[k]);
					gValue += Color.green(pixels[k]);
					bValue += Color.blue(pixels[k]);
					aValue += Color.alpha(pixels[k]);
				}

				// Integer division truncates, so a mean of 127.9 becomes 127.
				rgb = Color.argb(aValue / count, rValue / count, gValue / count,
						bValue / count);

				for (int k = 0; k < count; k++) {
					pixels[k] = rgb;
				}

				switch (type) {
				case 1:
					mosaicBitmap.setPixels(pixels, 0, xBlockSize, i * block, j* block, xBlockSize, yBlockSize);
					break;
				case 2:
					mosaicBitmap.setPixels(pixels, 0, xBlockSize, i * block, j* block, xBlockSize, yBlockSize);
					break;
				case 3:
					mosaicBitmap.setPixels(pixels, 0, xBlockSize, i * block, j* block, xBlockSize, yBlockSize);
					break;

				default:
					mosaicBitmap.setPixels(pixels, 0, block, i * block, j * block, block, block);
				}
			}
		}

		return mosaicBitmap;
	}

	public void jsmethod_setWatermark(UZModuleContext context){

		// waterRect defaults to 0,0,50,50 only when the object is absent; a present object with a
		// missing key yields 0 for it.
		String srcPath = context.makeRealPath(context.optString("path"));
		String waterPath = context.makeRealPath(context.optString("waterPath"));

		JSONObject waterRectJson = context.optJSONObject("waterRect");
		int defSize = 50;
		int x = 0,y = 0,w = defSize,h = defSize;

		if(waterRectJson != null){
			x = waterRectJson.optInt("x");
			y = waterRectJson.optInt("y");
			w = waterRectJson.optInt("w");
			h = waterRectJson.optInt("h");
		}
		
		try {

			File outFile = new File(cacheFile, "IMG"
					+ System.currentTimeMillis() + ".jpg");
			
			Bitmap srcBitmap = BitmapUtils.getBitmapFromPath(context(), srcPath);
			Bitmap waterBitmap = BitmapUtils.getBitmapFromPath(context(), waterPath);

			// A null result makes compress throw, which the catch below turns into callbackErr.
			Bitmap watermarkedBitmap =  createWaterMaskBitmap(srcBitmap, waterBitmap, x, y, w, h);
			try (FileOutputStream out = new FileOutputStream(outFile)) {
				watermarkedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			callbackSuccess(context,outFile.getAbsolutePath());
		} catch (Exception e) {
			// Logged under the tag "imageHandler" before the failure reply.
			Log.d("imageHandler", "setWatermark error:" + e.toString());
			callbackErr(context);
		}	

	}

	/**
	 *
	 * 图片合成
	 *
	 */
	private static Bitmap createWaterMaskBitmap(Bitmap src, Bitmap watermark,int x, int y, int wid, int hig) {
		// Draws src unchanged onto a fresh canvas, then scales the whole watermark into the
		// rectangle x,y to x+wid,y+hig. Example: a 200x100 watermark with x=10, y=20, wid=hig=50
		// lands in 10..60 by 20..70, squeezed to a square.
		if (src == null) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
		Canvas cv = new Canvas(newb);
		cv.drawBitmap(src, 0, 0, null);// 在 0，0坐标开始画入src
		Rect srcRect = new Rect();
		srcRect.left = 0;
		srcRect.top = 0;
		srcRect.right = watermark.getWidth();
		srcRect.bottom = watermark.getHeight();
		Rect dst = new Rect();
		dst.left = x;
		dst.top = y;
		dst.right = x + wid;
		dst.bottom = y + hig;
		// 加入图片
		cv.drawBitmap(watermark, srcRect, dst, null);
		cv.save();// 保存
		cv.restore();
		return newb;
	}

	public void jsmethod_setText(UZModuleContext context){

		String srcPath = context.makeRealPath(context.optString("path"));

		String text = context.optString("text");


		JSONObject textPointJson = context.optJSONObject("textPoint");

		int defX = 50;
		int defY = 50;
		// 50,50 are used when textPoint is absent, and per key when a key is missing.
		int x = defX,y = defY;

		if(textPointJson != null){
			x = textPointJson.optInt("x",defX);
			y = textPointJson.optInt("y",defY);
		}

		// setTextSize takes pixels, so the default 12 is 12 pixels, not scaled by density.
		int textFont = context.optInt("textFont", 12);
		String textColor = context.optString("textColor", "#000000");
		int realTextColor = UZUtility.parseCssColor(textColor);

		Bitmap srcBitmap = UZUtility.getLocalImage(srcPath);

		try{


			File outFile = new File(cacheFile, "IMG"
					+ System.currentTimeMillis() + ".jpg");


			// A null srcBitmap makes getConfig throw inside this try, ending in callbackErr.
			Bitmap textBitmap =  drawTextToBitmap(srcBitmap,text,realTextColor,x,y,textFont);
			try (FileOutputStream out = new FileOutputStream(outFile)) {
				textBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			callbackSuccess(context, outFile.getAbsolutePath());
			
			
			// The source is recycled only after a successful write, since exceptions skip this
			// line.
			if(srcBitmap != null) srcBitmap.recycle();

		}catch(Exception e){
			callbackErr(context);
		}

	}

	private static Bitmap drawTextToBitmap(Bitmap source,String text,int textColor,int xOffset,int yOffset,int textFont) {


		// The copy keeps the source's pixel config, falling back to ARGB_8888 when the config is
		// null.
		Bitmap.Config bitmapConfig = source.getConfig();
		if(null == bitmapConfig) {
			bitmapConfig = Bitmap.Config.ARGB_8888;
		}

		// copy with true gives a mutable bitmap, which Canvas needs to draw on.
		Bitmap bitmap =source.copy(bitmapConfig, true);

		Canvas canvas = new Canvas(bitmap);


		TextPaint textPaint = new TextPaint();
		textPaint.setColor(textColor);
		textPaint.setTextSize(textFont);
		textPaint.setFilterBitmap(true);
		textPaint.setDither(true);
		textPaint.setAntiAlias(true);

		// The 100000-pixel width means lines break effectively only at newlines in the text.
		StaticLayout staticLayout = new StaticLayout(text, textPaint, 100000, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
		canvas.save();


		// Translating puts the layout's top-left, not the first baseline, at xOffset,yOffset.
		canvas.translate(xOffset, yOffset);
		staticLayout.draw(canvas);

		// Restore undoes the translation after drawing.
		canvas.restore();

		return bitmap;

	}
	/**
	 * 图片添加文字水印
	 * 
	 * @param context
	 */
	public void jsmethod_addImageWaterMark(UZModuleContext context){

		String image = context.optString("image");
		// All work happens only when "watermark" is present; otherwise the method returns without
		// any callback.
		JSONObject waterMask = context.optJSONObject("watermark");

		WaterMask.WaterMaskParam waterMaskParam = new WaterMask.WaterMaskParam();
		if (waterMask != null) {
			Bitmap bitmap = UZUtility.getLocalImage(context.makeRealPath(image));
			
			//文字水印参数
			String text = waterMask.optString("text");
			int position = waterMask.optInt("position");
			int font = waterMask.optInt("font", 0);
			// With a font key, 1 gives size 24, 2 gives 16 and anything else 20; without it,
			// "size" is used, defaulting to 14.
			if(waterMask.has("font")){
				font = waterMask.optInt("font");
				if(font == 1){
					waterMaskParam.txtSize = 24;
				}else if(font == 2){
					waterMaskParam.txtSize = 16;
				}else{
					waterMaskParam.txtSize = 20;
				}
			}else{
				waterMaskParam.txtSize = waterMask.optInt("size", 14);
			}
			String color = waterMask.optString("color", "#fff");
			// Alpha defaults to 0.5 and is reset to 0.5 when outside 0 to 1.
			double alpha = waterMask.optDouble("alpha",0.5f);
			
			
			
			// Positions outside 0 to 7 fall back to 5.
			if (position < 0 || position >= 8) {
				position = 5;
			}
			waterMaskParam.location = position;
			waterMaskParam.txtColor =  UZUtility.parseCssColor(color);
			waterMaskParam.textAlpha = alpha >= 0 && alpha <= 1 ? (float) alpha : 0.5f;
			waterMaskParam.txt = new ArrayList<String>();
			// Carriage returns become line feeds, so "a\rb" is drawn as two lines; the whole text
			// is passed as one list entry.
			String drawText = text.replace("\r", "\n");
			waterMaskParam.txt.add(drawText);

			Bitmap bitmapNew = WaterMask.drawNew(context(), bitmap, waterMaskParam);
			
			try {
				
				File outFile = new File(this.context().getCacheDir(), "IMG"
						+ System.currentTimeMillis() + ".jpg");
				try (FileOutputStream out = new FileOutputStream(outFile)) {
					bitmapNew.compress(Bitmap.CompressFormat.JPEG, 100, out);
				}
				// This entry reports the file under "image" rather than "path".
				callbackImageSuccess(context, outFile.getAbsolutePath());

				if(bitmapNew != null) bitmapNew.recycle();

			} catch (Exception e) {
				callbackErr(context);
			}
			
		} 
	}



}
