/*
 * Tests the watermark module. It is driven through host module calls and through
 * WaterMakerManager, and its RotateTextView is also built directly from arguments or from layout
 * attributes. Views are rendered to a 300x300 bitmap, and the most opaque pixel gives the alpha
 * and colour to check. Private RotateTextView fields are read by reflection to check spacing, text
 * and size.
 */
package com.galnovex.plugin.watermaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import host.Host;
import host.HostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaterMakerTest {

    /**
     * Looks only at the direct children of the content view. The test fails if more than one
     * watermark view is present, and the method returns null if there is none.
     */
    private static RotateTextView mark(HostActivity host) {
        ViewGroup content = host.findViewById(android.R.id.content);
        RotateTextView found = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof RotateTextView) {
                assertNull("one watermark view at most", found);
                found = (RotateTextView) content.getChildAt(i);
            }
        }
        return found;
    }

    /** Draws the view at 300x300 and returns {max alpha, red, green, blue of the most opaque pixel}. */
    private static int[] draw(View v) {
        // Measure and layout must come before draw, or the view would draw at zero size.
        v.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 300, 300);
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The search starts from a fully transparent pixel, so a view that draws nothing gives
        // {0,0,0,0}. On equal alpha, the first pixel found is kept.
        int best = 0;
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                int p = b.getPixel(x, y);
                if (Color.alpha(p) > Color.alpha(best)) {
                    best = p;
                }
            }
        }
        return new int[]{Color.alpha(best), Color.red(best), Color.green(best), Color.blue(best)};
    }

    private static Object field(Object o, String name) throws Exception {
        // Always looks the field up on RotateTextView, whatever class o has.
        Field f = RotateTextView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void addUpdatesRemoveAndShow() throws Exception {
        HostActivity host = Host.start();
        UZModule m = Host.module(host, "com.galnovex.plugin.watermaker.WaterMaker");
        Host.call(m, "add", new JSONObject("{\"mark\":\"secret\",\"styles\":{\"color\":\"#0000ff\",\"opaque\":100}}"));
        RotateTextView first = mark(host);
        assertEquals(View.VISIBLE, first.getVisibility());
        int[] px = draw(first);
        // An opacity of 100 gives a near-full alpha, and the colour #0000ff makes blue high and
        // red low.
        assertTrue(px[0] > 240);
        assertTrue(px[3] > 200 && px[1] < 40);

        Host.call(m, "add", new JSONObject("{\"mark\":\"other\",\"styles\":{\"color\":\"#ff0000\",\"opaque\":50,\"space\":50}}"));
        assertSame("a later add updates the same view", first, mark(host));
        px = draw(first);
        // An opacity of 50 is half of 255, so the alpha can be at most 127.
        assertTrue(px[0] > 110 && px[0] <= 127);
        assertTrue(px[1] > 200 && px[3] < 40);
        // space 0..100 maps onto 180..300 across and 100..180 down
        assertEquals(240, field(first, "mHorizontalSpacing"));
        assertEquals(140, field(first, "mVerticalSpacing"));

        Host.call(m, "add", new JSONObject("{\"mark\":\"\"}"));
        // An empty mark does not replace the text, so the earlier "other" stays.
        assertEquals("other", field(first, "mWatermarkText"));

        first.setVisibility(View.GONE);
        Host.call(m, "show", null);
        assertEquals(View.VISIBLE, first.getVisibility());

        // Module remove detaches the view, so a later add creates a new view.
        Host.call(m, "remove", null);
        assertNull(first.getParent());
        assertNull(mark(host));
        Host.call(m, "add", new JSONObject("{\"mark\":\"again\"}"));
        assertNotSame(first, mark(host));
    }

    @Test
    public void defaultsWithoutStyles() throws Exception {
        HostActivity host = Host.start();
        UZModule m = Host.module(host, "com.galnovex.plugin.watermaker.WaterMaker");
        Host.call(m, "add", new JSONObject("{\"mark\":\"secret\"}"));
        int[] px = draw(mark(host));
        // opaque 30 -> alpha 76 over the colour rgba(1,0,0,0.3); antialiased glyph edges lower it
        assertTrue(px[0] > 60 && px[0] <= 76);
        assertTrue(px[1] < 8 && px[2] < 8 && px[3] < 8);
        // With no styles, the spacing is 180 across and 100 down, the space-0 ends of the mapping.
        assertEquals(180, field(mark(host), "mHorizontalSpacing"));
        assertEquals(100, field(mark(host), "mVerticalSpacing"));
    }

    @Test
    public void managerShowsUpdatesHidesAndShows() throws Exception {
        HostActivity host = Host.start();
        WaterMakerManager manager = WaterMakerManager.getInstance(host);
        manager.showWaterMark(new JSONObject("{\"mark\":\"secret\",\"styles\":{\"color\":\"#00ff00\"}}"));
        RotateTextView v = mark(host);
        int[] px = draw(v);
        // The manager's default opacity differs from that of a module add without styles, which
        // gives alpha 76 or less.
        assertTrue("the manager's default opacity is 100", px[0] > 240);
        assertTrue(px[2] > 200 && px[1] < 40);

        manager.updateWaterMaker(new JSONObject("{\"mark\":\"new\",\"styles\":{\"color\":\"#0000ff\"}}"));
        assertEquals("new", field(v, "mWatermarkText"));
        assertTrue(draw(v)[3] > 200);

        // The manager's remove only hides the view and keeps it attached, so show brings back the
        // same instance.
        manager.remove();
        assertEquals(View.GONE, v.getVisibility());
        assertSame(v, mark(host));
        manager.show();
        assertEquals(View.VISIBLE, v.getVisibility());
    }

    @Test
    public void setTextAgainKeepsTheOpacity() throws Exception {
        RotateTextView v = new RotateTextView(Host.start(), "#000000", 16, 45, 30, 0);
        v.setText("secret");
        v.setText("secret");
        // opaque 30 -> alpha 76, however often the text is set
        assertTrue(draw(v)[0] <= 76);
    }

    @Test
    public void layoutAttributesAreTaken() throws Exception {
        HostActivity host = Host.start();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.watermark_text, "secret")
                .addAttribute(R.attr.watermark_textColor, "#ff00ff00")
                .addAttribute(R.attr.watermark_textSize, "30px")
                .addAttribute(R.attr.watermark_rotation, "15")
                .addAttribute(R.attr.watermark_horizontal_spacing, "50px")
                .addAttribute(R.attr.watermark_vertical_spacing, "60px")
                .build();
        RotateTextView v = new RotateTextView(host, attrs);
        assertEquals("secret", field(v, "mWatermarkText"));
        assertEquals(30, field(v, "mTextSize"));
        assertEquals(15f, field(v, "mRotation"));
        assertEquals(50, field(v, "mHorizontalSpacing"));
        assertEquals(60, field(v, "mVerticalSpacing"));
        int[] px = draw(v);
        // The colour attribute is fully opaque green, yet the alpha stays at 76 or less, so the
        // opacity of 30 is still applied.
        assertTrue(px[0] > 60 && px[0] <= 76);
        assertTrue(px[2] > 200 && px[1] < 40 && px[3] < 40);
    }
}
