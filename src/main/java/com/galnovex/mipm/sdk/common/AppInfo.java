/*
 * Keeps process-wide app and device data in static fields. init stores a weak application context
 * and replaces the screen metrics and status bar height, and later getters read from them. Package
 * and application info are loaded together on first use and cached, and so is the version tag. It
 * also converts between dp and px with the stored density, maps log level letters to priorities,
 * and builds the names and directory used for log files and databases.
 */
package com.galnovex.mipm.sdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.dorrobex.devlop.uzAMapNavigation.WindowInsetsUtil;
import com.galnovex.mipm.sdk.common.action.ActionExecutor;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Process-wide app and device info. init must run before getContext, getString or any
 * package-info getter, because they dereference the context.
 */
public class AppInfo {
    /**
     * Both are filled together by loadPackageInfo and kept for the process; the getters are not
     * synchronized, so two first calls may both load.
     */
    private static PackageInfo packageInfo;
    private static ApplicationInfo applicationInfo;
    /**
     * Set once by getVersionTag and never cleared.
     */
    private static String cachedVersionInfo;
    /**
     * Holds only a weak reference. getContext returns null before init, or if the context has been
     * collected.
     */
    private static WeakReference<Context> appContext;

    /**
     * System.lineSeparator exists from API 19. Older versions fall back to "\n".
     */
    public static final String lineSeparator = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? System.lineSeparator() : "\n";
    /**
     * These are system defaults until init replaces them with the metrics of the default display.
     */
    public static final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
    /**
     * These fields are public and writable; dpToPx and pxToDp read density on each call, so their
     * results change once init sets it.
     */
    public static float density = displayMetrics.density;// 密度
    public static float densityDpi = displayMetrics.densityDpi; // 像素密度
    public static int heightPixels = displayMetrics.heightPixels; // 高像素
    public static int widthPixels = displayMetrics.widthPixels; // 宽像素

    /**
     * Defaults to 28 dp, e.g. 84 px at density 3.0. It is replaced by the status bar height when
     * that height is positive.
     */
    public static int statusBarHeight = Math.round(density * 28); //px

    /**
     * Uses the current density, e.g. 16 dp at density 2.0 gives 32 px; before init the system
     * density is used.
     */
    public static int dpToPx(float value) {
        return Math.round(density * value);
    }

    public static int pxToDp(float value) {
        // Adding 0.49 before rounding makes the result round up unless the fraction is below 0.01.
        // For example, 100 px at density 3.0 gives 33.33 + 0.49 = 33.82, which rounds to 34.
        return Math.round(value / density + 0.49f);
    }

    /**
     * Maps single-letter level names to android.util.Log priorities. The match is case-sensitive,
     * an unknown letter gives -1, and a null level throws.
     */
    public static int levelCode(String level) {
        switch (level) {
            case "V":
                return Log.VERBOSE;
            case "D":
                return Log.DEBUG;
            case "I":
                return Log.INFO;
            case "W":
                return Log.WARN;
            case "E":
                return Log.ERROR;
            case "A":
                return Log.ASSERT;
            default:
                return -1;
        }
    }

    /**
     * Inverse of levelCode. Any unmapped code gives "?".
     */
    public static String levelName(int code) {
        // For the six mapped letters, levelName(levelCode(x)) gives x back; levelCode's -1 maps to
        // "?".
        switch (code) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            case Log.ASSERT:
                return "A";
            default:
                return "?";
        }
    }

    public static String getDeviceInfo() {
        return DeviceInfo.getCachedInfo();
    }

    public static final Context getContext() {
        return appContext == null ? null : appContext.get();
    }

    public static final String getString(int id) {
        // Throws a NullPointerException if init has not run.
        return getContext().getResources().getString(id);
    }

    /**
     * Get the hash code of the given object
     *
     * @param obj the object to calculate
     * @return the hex string of the hash code
     */
    public static String hashToHex(Object obj) {
        try {
            // A negative hash prints as unsigned hex, e.g. -1 gives "ffffffff", while 255 gives
            // "ff".
            return Integer.toHexString(obj.hashCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Two objects with the same hash code get the same id.
     */
    public static String getObjectId(Object obj) {
        return hashToHex(obj);
    }

    public static final String dbFileName(boolean encrypt) {
        // Encrypted and plain databases use different file names, so each has its own file.
        return encrypt ? "sec-mipmloghp.db" : "mipmloghp.db";
    }

    public static final String getLogFileName() {
        return "mipmloghp.log";
    }

    /**
     * Nothing guards against repeated calls: each call replaces the context, the metrics and, when
     * the new height is positive, the status bar height.
     */
    public static void init(Context context) {
        // Stores the application context, so an Activity passed in here is not retained.
        appContext = new WeakReference<>(context.getApplicationContext());

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display;
        // getRealMetrics (API 17+) includes system decorations such as the navigation bar.
        // getMetrics on older versions excludes them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display = wm.getDefaultDisplay();
            display.getRealMetrics(dm);
        } else {
            display = wm.getDefaultDisplay();
            display.getMetrics(dm);
        }
        // 屏幕高宽
        heightPixels = dm.heightPixels;
        // Only the public copies change; displayMetrics keeps the system values it was created
        // with.
        widthPixels = dm.widthPixels;

        // 密度
        density = dm.density;
        // statusBarHeight is not recomputed from this density; its 28 dp default was computed from
        // the system density when the class loaded.
        densityDpi = dm.densityDpi;

        // 状态栏高度
        int height = WindowInsetsUtil.getStatusBarHeight(context);
        // A non-positive height keeps the previous value, which is the 28 dp default unless an
        // earlier init replaced it.
        if (height > 0) {
            statusBarHeight = height;
        }
    }

    /**
     * Both post helpers delegate to ActionExecutor and return its result.
     */
    public static final boolean postRunnable(final Runnable runnable) {
        return ActionExecutor.post(runnable);
    }

    public static final boolean postDelayed(final Runnable runnable, long delayMillis) {
        return ActionExecutor.postDelayed(runnable, delayMillis);
    }

    /**
     * Get package info
     *
     * @return PackageInfo
     */
    public static final PackageInfo getPackageInfo() {
        if (packageInfo == null) {
            loadPackageInfo();
        }
        return packageInfo;
    }

    /**
     * Get application info
     *
     * @return ApplicationInfo
     */
    public static final ApplicationInfo getAppInfo() {
        if (applicationInfo == null) {
            loadPackageInfo();
        }
        return applicationInfo;
    }

    public static final String getAppName() {
        try {
            ApplicationInfo info = getAppInfo();
            // A label given as literal text has no resource id.
            if (info.labelRes == 0 && info.nonLocalizedLabel != null) {
                return info.nonLocalizedLabel.toString();
            }
            // If labelRes is 0 and there is no literal label, getString(0) throws and the method
            // falls back to "App". Before init, loadPackageInfo throws on the null context, and
            // the same fallback applies.
            return getString(info.labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "App";
    }

    /**
     * Get the version code
     *
     * @return long
     */
    public static final long getVersionCode() {
        // API 28 and later returns the long code, which includes the major version bits. Older
        // versions only have the int versionCode.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) ?
                getPackageInfo().versionCode :
                getPackageInfo().getLongVersionCode();
    }

    /**
     * Get the version name
     *
     * @return String versionName
     */
    public static final String getVersionName() {
        return getPackageInfo().versionName;
    }

    /**
     * Package name
     * package="your.package.name"
     * <p/>
     * return String
     */
    public static final String getPackageName() {
        return getPackageInfo().packageName;
    }

    public static final String getVersionTag() {
        if (cachedVersionInfo == null) {
            // Format is "versionName|versionCode", e.g. "1.2.0|12". It is computed once and kept
            // for the life of the process.
            cachedVersionInfo = getPackageInfo().versionName + "|" + getVersionCode();
        }
        return cachedVersionInfo;
    }

    public static final String getDataDir(Context context) {
        // Reads from the passed context, so the log directory and its path can be resolved without
        // AppInfo.init.
        return context.getApplicationInfo().dataDir;
    }

    public static final File getLogDir(Context context) {
        // Resolves to <dataDir>/mipm.
        return new File(getDataDir(context) + File.separator, "mipm");
    }

    public static final String getLogDirPath(Context context) {
        return getLogDir(context).getAbsolutePath();
    }

    private static void loadPackageInfo() {
        // Before init, or after the weak context is cleared, getContext returns null and this
        // throws NullPointerException outside the try, out to the getter's caller.
        String packageName = getContext().getPackageName();
        PackageManager pm = getContext().getPackageManager();
        try {
            // On failure both fields stay null, so the getters try again on their next call.
            // Callers that dereference the result will then throw.
            packageInfo = pm.getPackageInfo(packageName, 20608);
            applicationInfo = pm.getApplicationInfo(packageName, 20608);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
