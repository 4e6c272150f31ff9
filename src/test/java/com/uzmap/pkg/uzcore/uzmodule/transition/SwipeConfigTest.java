/*
 * Checks how SwipeConfig reads its JSON options: the defaults for an empty object, the from, to,
 * hidden and bounces fields, and which fixedOn values make the rect fixed or fixed to the widget.
 */
package com.uzmap.pkg.uzcore.uzmodule.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeConfigTest {

    @Test
    public void emptyOptionsStillGiveARect() {
        // An empty object still yields a non-null rect, with hidden false and nothing fixed.
        SwipeConfig config = new SwipeConfig("{}", null);
        assertNotNull(config.rect);
        assertFalse(config.isRectFixed());
        assertFalse(config.hidden);
        assertFalse(config.isFixedToWidget());
    }

    @Test
    public void optionsAreParsedAndTheRectIsFixedOnTheWindow() {
        SwipeConfig config = new SwipeConfig(
                "{\"from\":\"a\",\"to\":\"b\",\"hidden\":true,\"fixedOn\":\"ui_window\",\"rect\":{\"x\":1,\"y\":2}}", null);
        assertEquals("a", config.from);
        assertEquals("b", config.to);
        assertTrue(config.hidden);
        // bounces was not given, so it defaults to true; ui_window fixes the rect, but not to the
        // widget.
        assertTrue(config.bounces);
        assertTrue(config.isRectFixed());
        assertFalse(config.isFixedToWidget());
    }

    @Test
    public void bouncesCanBeTurnedOffAndOnlyWidgetOrAppIsFixedToWidget() {
        SwipeConfig app = new SwipeConfig("{\"bounces\":false,\"fixedOn\":\"ui_app\"}", null);
        assertFalse(app.bounces);
        assertFalse(app.isRectFixed());
        assertTrue(app.isFixedToWidget());
        // ui_app does not fix the rect; ui_widget counts as fixed to the widget as well.
        assertTrue(new SwipeConfig("{\"fixedOn\":\"ui_widget\"}", null).isFixedToWidget());
    }
}
