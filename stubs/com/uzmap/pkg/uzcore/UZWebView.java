// Stand-in for the hybrid-app engine (not served by any registry): the web view that hosts the
// modules. It keeps the modules built on it and routes the host Activity's events to them.
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.uzmap.pkg.uzcore.uzmodule.ActivityResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UZWebView extends WebView {

    private final List<UZModule> mModules = new ArrayList<>();
    private final List<Runnable> mCleaners = new ArrayList<>();
    private final Map<Integer, ActivityResult> mResultTargets = new HashMap<>();

    public UZWebView(Activity activity) {
        super(activity);
    }

    /** Called by UZModule's constructor; cleaner runs the module's onClean. */
    public synchronized void addModule(UZModule module, Runnable cleaner) {
        mModules.add(module);
        mCleaners.add(cleaner);
    }

    /** Called by UZModule.startActivityForResult: who gets that request code's result. */
    public synchronized void setResultTarget(int requestCode, ActivityResult target) {
        mResultTargets.put(requestCode, target);
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResult target;
        synchronized (this) {
            target = mResultTargets.remove(requestCode);
        }
        if (target != null) {
            target.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void dispatchNewIntent(Intent intent) {
        for (UZModule module : modules()) {
            module.onNewIntent(intent);
        }
    }

    public void clean() {
        List<Runnable> cleaners;
        synchronized (this) {
            cleaners = new ArrayList<>(mCleaners);
            mModules.clear();
            mCleaners.clear();
            mResultTargets.clear();
        }
        for (Runnable cleaner : cleaners) {
            cleaner.run();
        }
    }

    private synchronized List<UZModule> modules() {
        return new ArrayList<>(mModules);
    }
}
