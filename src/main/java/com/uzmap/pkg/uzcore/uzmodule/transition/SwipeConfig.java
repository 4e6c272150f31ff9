/*
 * Holds the options for a swipe transition, read from the JSON options once during construction by
 * parseOptions. The string constructor parses the JSON first and then delegates to the context
 * constructor. The rect is marked fixed only when fixedOn is ui_window, while isFixedToWidget
 * covers ui_widget and ui_app.
 */
package com.uzmap.pkg.uzcore.uzmodule.transition;

import com.uzmap.pkg.uzcore.FrameRect;
import com.uzmap.pkg.uzcore.callback.CallbackHandler;
import com.uzmap.pkg.uzcore.uzmodule.ModuleContext;

public class SwipeConfig extends JsonOptions {

    public boolean hidden;
    public String from;
    public String to;
    public FrameRect rect;
    public String fixedOn;

    public SwipeConfig(ModuleContext ctx) {
        this(ctx, null);
    }

    public SwipeConfig(ModuleContext ctx, CallbackHandler cbh) {
        super(ctx, cbh, false);
        parseOptions();
    }

    public SwipeConfig(String json, CallbackHandler cbh) {
        this(parse(json), cbh);
    }

    /**
     * With empty options, from, to and fixedOn stay null, so isFixedToWidget returns false.
     */
    private void parseOptions() {
        if (empty()) {
            rect = new FrameRect((ModuleContext) null);
        } else {
            from = optString("from");
            to = optString("to");
            bounces = optBoolean("bounces", true);
            hidden = optBoolean("hidden", false);
            fixedOn = optString("fixedOn");
            rect = new FrameRect(optJSONContext("rect"));
            // the rect is fixed when it is placed relative to the window
            rect.setFixed("ui_window".equals(fixedOn));
        }
    }

    public boolean isRectFixed() {
        FrameRect rect = this.rect;
        return rect != null && rect.isFixed();
    }

    /**
     * A null fixedOn yields false.
     */
    public boolean isFixedToWidget() {
        return "ui_widget".equals(fixedOn) || "ui_app".equals(fixedOn);
    }

}
