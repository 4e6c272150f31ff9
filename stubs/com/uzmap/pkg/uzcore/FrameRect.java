// Stand-in for the hybrid-app engine (not served by any registry): a frame's position and size
// read from options (x, y, w, h; -1 fills the parent).
package com.uzmap.pkg.uzcore;

import com.uzmap.pkg.uzcore.uzmodule.ModuleContext;

import org.json.JSONObject;

public class FrameRect {

    private int x;
    private int y;
    private int w = -1;
    private int h = -1;
    private boolean fixed;

    public FrameRect(ModuleContext ctx) {
        this(ctx == null ? null : ctx.get());
    }

    public FrameRect(JSONObject json) {
        if (json != null) {
            x = json.optInt("x", x);
            y = json.optInt("y", y);
            w = json.optInt("w", w);
            h = json.optInt("h", h);
        }
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public boolean isFixed() {
        return fixed;
    }
}
