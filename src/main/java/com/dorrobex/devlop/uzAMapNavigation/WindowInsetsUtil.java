/*
 * Adds system-bar padding to an activity's decor view, but only when both the device and the app's
 * target SDK are Android 15 or later. The padding uses the system-bar insets for left, right and
 * bottom, and the status bar height read by getStatusBarHeight for the top.
 */
package com.dorrobex.devlop.uzAMapNavigation;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/****
 * 状态栏及系统栏内边距适配
 */
public class WindowInsetsUtil {

    /**
     * 用于适配 targetSdkVersion 35（Android 15）及以上版本的状态栏。
     * 为 DecorView 添加系统栏内边距，顶部使用状态栏高度填充。
     */
    public static void enableEdgeToEdge(Activity activity) {
        // Both checks must pass; on older devices, or for apps targeting older SDKs, no listener
        // is set and the layout is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(activity.getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets){
                    Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    int statusBarHeight = getStatusBarHeight(activity.getBaseContext());
                    LogUtils.logd("top:" + systemBarsInsets.top + "---" + statusBarHeight + ",bottom:" + systemBarsInsets.bottom);
                    // The top padding comes from the status_bar_height resource rather than
                    // systemBarsInsets.top. The insets are returned unchanged after the padding is
                    // applied.
                    v.setPadding(systemBarsInsets.left, statusBarHeight, systemBarsInsets.right, systemBarsInsets.bottom);
                    return insets;
                }
            });
        }
    }

    public static int getStatusBarHeight(Context context){
        // getIdentifier returns 0 when the platform has no such dimension, in which case the
        // method returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height","dimen","android");

        if(resourceId>0){
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
