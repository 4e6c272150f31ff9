// Stand-in for the hybrid-app engine (not served by any registry): lifecycle hooks that the host
// calls with its Activity.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;

public class ApplicationDelegate {

    public ApplicationDelegate() {
    }

    public void attachBaseContext(Context context) {
    }

    public void onActivityCreate(Activity activity, AppInfo appInfo) {
    }

    public void onActivityResume(Activity activity, AppInfo appInfo) {
    }

    public void onActivityPause(Activity activity, AppInfo appInfo) {
    }

    public void onActivityFinish(Activity activity, AppInfo appInfo) {
    }
}
