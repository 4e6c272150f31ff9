/*
 * One-time start of the resource setup. When a base context exists, it starts the asynchronous
 * work. Any throwable is logged rather than allowed to propagate to the class loader.
 */
package com.galnovex.plugins.yonbuilder;

import android.content.Context;

import com.uzmap.pkg.uzkit.UZUtility;

/**
 * 模块类加载时的一次性初始化：拷贝并解压预置的TNS资源包。
 */
final class MTLInitializer {

    static void initializer() {
        try {
            Context ctx = UZUtility.getBaseContext();
            if (ctx != null) {
                TnsGzipUpdateManager.initAsync(ctx);
            }
        } catch (Throwable e) {
            Utils.debug("initializer failed: " + e);
        }
    }
}
