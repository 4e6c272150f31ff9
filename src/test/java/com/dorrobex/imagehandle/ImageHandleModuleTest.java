/*
 * Checks the pixels the image module produces, under Robolectric's native graphics so that drawing
 * and compression yield real pixels. Each test writes its inputs as PNG files in the cache dir and
 * calls a module method with their paths through the Host. It then decodes the file named in the
 * reply. Pixel checks allow slack: near accepts a difference of up to 4, and count accepts a pixel
 * within 80 on every channel.
 */
package com.dorrobex.imagehandle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import host.Host;
import host.HostActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageHandleModuleTest {

    private HostActivity host;
    private UZModule module;

    @Before
    public void setUp() {
        host = Host.start();
        module = Host.module(host, "com.dorrobex.imagehandle.ImageHandleModule");
    }

    /**
     * Saves the bitmap as lossless PNG under a fresh temp name, so each input in a test gets its
     * own file, and returns the absolute path for the JSON params.
     */
    private String png(Bitmap b) throws Exception {
        File f = File.createTempFile("src", ".png", host.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    private static Bitmap plain(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * Asserts exactly one reply with status true, showing the reply on failure. It then decodes
     * the output file whose path the reply holds under key, which is path or image depending on
     * the method.
     */
    private Bitmap call(String method, String params, String key) throws Exception {
        List<Host.Reply> r = Host.call(module, method, new JSONObject(params));
        assertEquals(1, r.size());
        assertTrue(r.get(0).ret.toString(), r.get(0).ret.getBoolean("status"));
        return BitmapFactory.decodeFile(r.get(0).ret.getString(key));
    }

    private static boolean near(int a, int b) {
        return Math.abs(a - b) <= 4;
    }

    /** Counts the pixels in [x0,x1)x[y0,y1) that are close to the colour. */
    private static int count(Bitmap b, int x0, int y0, int x1, int y1, int color) {
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                int p = b.getPixel(x, y);
                // A pixel counts only if all three channels are within 80 of the colour's, so
                // white never counts as red or blue.
                if (Math.abs(Color.red(p) - Color.red(color)) < 80 && Math.abs(Color.green(p) - Color.green(color)) < 80
                        && Math.abs(Color.blue(p) - Color.blue(color)) < 80) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void mosaicAveragesEachBlockIncludingEdges() throws Exception {
        // 50x30 with 20 px blocks: the right column is 10 wide, the bottom row 10 high
        int w = 50, h = 30;
        Bitmap src = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Red grows by 5 per column and green by 8 per row, so each block's expected
                // average can be worked out by hand.
                src.setPixel(x, y, Color.rgb(x * 5, y * 8, 100));
            }
        }
        Bitmap out = call("setMosaic", "{\"path\":\"" + png(src) + "\"}", "path");
        assertEquals(w, out.getWidth());
        for (int bx = 0; bx < w; bx += 20) {
            for (int by = 0; by < h; by += 20) {
                // Blocks start every 20 px, and x1 and y1 clip the last ones to the image; the
                // block at 40,20 covers x 40..49 and y 20..29.
                int x1 = Math.min(bx + 20, w), y1 = Math.min(by + 20, h);
                int r = 0, g = 0;
                for (int x = bx; x < x1; x++) {
                    r += x * 5;
                }
                for (int y = by; y < y1; y++) {
                    g += y * 8;
                }
                // An integer mean over the block's real size: at 40,20, red = 5 × 445 / 10 = 222
                // and green = 8 × 245 / 10 = 196.
                r /= x1 - bx;
                g /= y1 - by;
                // Samples a pixel near each block's top-left and one near its bottom-right, so the
                // block is checked as a whole and not just at one spot.
                for (int[] p : new int[][]{{bx + 2, by + 2}, {x1 - 3, y1 - 3}}) {
                    int c = out.getPixel(p[0], p[1]);
                    String at = "block at " + bx + "," + by;
                    assertTrue(at + " red " + Color.red(c) + " != " + r, near(Color.red(c), r));
                    assertTrue(at + " green " + Color.green(c) + " != " + g, near(Color.green(c), g));
                }
            }
        }
    }

    @Test
    public void watermarkImageIsPastedIntoItsRect() throws Exception {
        String src = png(plain(60, 60, Color.WHITE));
        String water = png(plain(10, 10, Color.RED));
        // The 10 by 10 red image must fill the whole 20 by 20 rect at 10,20, that is [10,30) by
        // [20,40).
        Bitmap out = call("setWatermark", "{\"path\":\"" + src + "\",\"waterPath\":\"" + water
                + "\",\"waterRect\":{\"x\":10,\"y\":20,\"w\":20,\"h\":20}}", "path");
        // JPEG blurs the rect's border by a pixel
        assertEquals(18 * 18, count(out, 11, 21, 29, 39, Color.RED));
        // No red may appear above row 18 or right of column 32, two pixels clear of the rect's top
        // edge at 20 and right edge at 30.
        assertEquals(0, count(out, 0, 0, 60, 18, Color.RED));
        assertEquals(0, count(out, 32, 0, 60, 60, Color.RED));
    }

    @Test
    public void textIsDrawnAtItsPoint() throws Exception {
        String src = png(plain(120, 80, Color.WHITE));
        Bitmap out = call("setText", "{\"path\":\"" + src + "\",\"text\":\"HH\",\"textFont\":30,"
                + "\"textColor\":\"#ff0000\",\"textPoint\":{\"x\":60,\"y\":40}}", "path");
        // textPoint is the text's top-left: red appears right of and below 60,40, and none appears
        // left of 58 or above 38, which leaves two pixels of slack.
        assertTrue(count(out, 60, 40, 120, 80, Color.RED) > 20);
        assertEquals(0, count(out, 0, 0, 58, 80, Color.RED));
        assertEquals(0, count(out, 0, 0, 120, 38, Color.RED));
    }

    @Test
    public void textWatermarkGoesToItsAnchorAndOutOfRangeFallsBackToFive() throws Exception {
        String src = png(plain(200, 100, Color.WHITE));
        String params = "{\"image\":\"" + src + "\",\"watermark\":{\"text\":\"WW\",\"size\":20,\"color\":\"#0000ff\","
                + "\"alpha\":1,\"position\":";
        // Position 7 puts the text in the bottom-right quarter: blue there, and none in the left
        // half or the top half.
        Bitmap bottomRight = call("addImageWaterMark", params + "7}}", "image");
        assertTrue(count(bottomRight, 100, 50, 200, 100, Color.BLUE) > 20);
        assertEquals(0, count(bottomRight, 0, 0, 100, 100, Color.BLUE));
        assertEquals(0, count(bottomRight, 0, 0, 200, 50, Color.BLUE));

        // 9 is not an accepted position, so the module falls back to 5.
        Bitmap fallback = call("addImageWaterMark", params + "9}}", "image");
        // 5 is the bottom-left anchor
        assertTrue(count(fallback, 0, 50, 100, 100, Color.BLUE) > 20);
        assertEquals(0, count(fallback, 100, 0, 200, 100, Color.BLUE));
        assertEquals(0, count(fallback, 0, 0, 200, 50, Color.BLUE));
    }

    @Test
    public void missingOrUnreadableImagesAnswerStatusFalse() throws Exception {
        File notImage = File.createTempFile("text", ".jpg", host.getCacheDir());
        String good = png(plain(10, 10, Color.WHITE));
        // The cases cover a missing path, a file that is not an image, and each of setWatermark's
        // two inputs bad in turn.
        String[][] calls = {
                {"setMosaic", "{\"path\":\"/no/such.png\"}"},
                {"setWatermark", "{\"path\":\"" + notImage + "\",\"waterPath\":\"" + good + "\"}"},
                {"setWatermark", "{\"path\":\"" + good + "\",\"waterPath\":\"/no/such.png\"}"},
                {"setText", "{\"path\":\"/no/such.png\",\"text\":\"a\"}"},
                {"addImageWaterMark", "{\"image\":\"" + notImage + "\",\"watermark\":{\"text\":\"a\"}}"},
        };
        for (String[] c : calls) {
            List<Host.Reply> r = Host.call(module, c[0], new JSONObject(c[1]));
            assertEquals(c[0], 1, r.size());
            // Each bad input must still get one reply, with status false, and the failure message
            // names the case.
            assertFalse(c[0] + " " + c[1], r.get(0).ret.getBoolean("status"));
        }
    }
}
