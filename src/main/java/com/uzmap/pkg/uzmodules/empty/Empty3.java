/*
 * A web-view module that adds no behaviour beyond its UZModule base.
 */
package com.uzmap.pkg.uzmodules.empty;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;

public class Empty3 extends UZModule {

    public Empty3(UZWebView webView) {
        super(webView);
    }
    
}
