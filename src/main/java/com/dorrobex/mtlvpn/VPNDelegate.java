/*
 * Hooks the host app's activity lifecycle. It initializes SFUemSDK when the activity is created,
 * which makes the SDK ready before SangforModule uses its singleton. The resume and pause hooks
 * only call super and log, and attachBaseContext only logs.
 */
package com.dorrobex.mtlvpn;

import android.app.Activity;
import android.content.Context;

import com.dorrobex.mtlvpn.Utils.LogUtil;
import com.sangfor.sdk.SFUemSDK;
import com.sangfor.sdk.base.SFSDKMode;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

import java.util.LinkedHashMap;

public class VPNDelegate extends ApplicationDelegate {
    private LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<>();

    @Override
    public void onActivityCreate(Activity activity, AppInfo appInfo) {
        super.onActivityCreate(activity, appInfo);
        LogUtil.logd("[VPNDelegate] onActivityCreate----");
        // Passes the application context, not the activity itself, along with the
        // SFSDKMode.MODE_SUPPORT_MUTABLE mode.
        SFUemSDK.getInstance().initSDK(activity.getApplicationContext(), SFSDKMode.MODE_SUPPORT_MUTABLE, 10, null);
    }

    @Override
    public void onActivityResume(Activity activity, AppInfo appInfo) {
        super.onActivityResume(activity, appInfo);
        LogUtil.logd("[VPNDelegate] onActivityResume----");
    }

    @Override
    public void onActivityPause(Activity activity, AppInfo appInfo) {
        super.onActivityPause(activity, appInfo);
        LogUtil.logd("[VPNDelegate] onActivityPause----");
    }

    @Override
    public void attachBaseContext(Context context) {
        LogUtil.logd("[VPNDelegate] attachBaseContext----");
    }

    @Override
    public void onActivityFinish(Activity activity, AppInfo appInfo) {
        super.onActivityFinish(activity, appInfo);
    }
}
