/*
 * Keeps the application Context for the whole process behind a weak reference, so other classes
 * can read it statically once init has run. getContext returns null before init, or after the
 * referenced context has been collected.
 */
package com.galnovex.uba.library;

import android.content.Context;

import java.lang.ref.WeakReference;

class AppContext {

    private static WeakReference<Context> mReference;

    private static AppContext sInstance;

    private AppContext() {
    }

    /**
     * The instance is created lazily, without synchronization.
     */
    public static AppContext getInstance() {
        if (sInstance == null) {
            sInstance = new AppContext();
        }
        return sInstance;
    }

    public void init(Context context) {
        set(context);
    }

    private void set(Context context) {
        // Stores the application context rather than the passed one, so no activity or service is
        // kept.
        mReference = new WeakReference<>(context.getApplicationContext());
    }

    public static Context getContext() {
        if (mReference == null) {
            return null;
        } else {
            return mReference.get();
        }
    }


}
