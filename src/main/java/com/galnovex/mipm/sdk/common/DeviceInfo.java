/*
 * Collects device, screen, locale and app facts into a JSON object and caches its string form
 * after the first build. It also probes the platform through reflection for a Harmony OS brand,
 * its version and the current WebView package. Screen values come from AppInfo and are converted
 * from pixels to dp. Each probe catches its own failures and falls back to a default instead of
 * throwing.
 */
package com.galnovex.mipm.sdk.common;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.reflect.Method;

public final class DeviceInfo {
    /**
     * Set lazily and never rebuilt, so later changes in screen size or locale do not show up in
     * getCachedInfo.
     */
    static String cachedInfo;
    /**
     * One shared instance that getWebViewInfo fills in and returns, so every caller receives the
     * same object.
     */
    private static WebViewInfo webViewInfo = new WebViewInfo();

    public static String getCachedInfo() {
        if (cachedInfo == null) {
            cachedInfo = getDeviceInfo().toString();
        }
        return cachedInfo;
    }

    /**
     * 获取设备信息
     */
    public static JSONObject getDeviceInfo() {
        JSONObject info = new JSONObject();
        // An exception from any put stops filling at that point, so the returned object may hold
        // only the keys added before the failure.
        try {
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("pixelRatio", AppInfo.density);
            int sw = AppInfo.pxToDp(AppInfo.widthPixels);
            int sh = AppInfo.pxToDp(AppInfo.heightPixels);
            info.put("screenWidth", sw);
            info.put("screenHeight", sh);
            // The window size is reported as equal to the screen size.
            info.put("windowWidth", sw);
            info.put("windowHeight", sh);
            info.put("statusBarHeight", AppInfo.pxToDp(AppInfo.statusBarHeight));
            info.put("language", LocaleStrings.getLocale());
            info.put("version", AppInfo.getPackageInfo().versionName);
            info.put("system", "android " + Build.VERSION.RELEASE);
            info.put("platform", "android");
            info.put("SDKVersion", getSdkVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public static String getSdkVersion() {
        // Reads "uz_version" from the application's manifest meta-data; a missing bundle, a
        // missing key or an empty string each give "unknown".
        Bundle metaData = AppInfo.getAppInfo().metaData;
        if (metaData == null) {
            return "unknown";
        }
        String version = metaData.getString("uz_version");
        if (!TextUtils.isEmpty(version)) {
            return version;
        }
        return "unknown";
    }

    public static final boolean isHarmonyOs() {
        try {
            Class buildExClass = Class.forName("com.huawei.system.BuildEx");
            // Any failure (class not found, method absent, invocation error) makes this method
            // return false rather than throw.
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "harmony".equals(osBrand);
        } catch (Exception e) {
            return false;
        }
    }

    public static final String getHarmonyVersion() {
        String version = "";
        try {
            Class cl = Class.forName("android.os.SystemProperties");
            // Calls the hidden SystemProperties.get(String) reflectively; Throwable is caught, so
            // even linkage errors leave the empty-string default.
            String result = (String) cl.getDeclaredMethod("get", String.class).invoke(cl, "hw_sc.build.platform.version");
            if (!TextUtils.isEmpty(result)) {
                version = result;
            }
        } catch (Throwable t) {
            // ignore
        }
        return version;
    }

    public static WebViewInfo getWebViewInfo() {
        PackageInfo info = null;
        // From API 26 the public WebView.getCurrentWebViewPackage is used; earlier levels try the
        // hidden WebViewFactory.getLoadedPackageInfo, which leaves info null if the reflection
        // fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            info = WebView.getCurrentWebViewPackage();
        } else {
            try {
                Class webViewFactoryClass = Class.forName("android.webkit.WebViewFactory");
                Method getLoadedPackageInfoMethod = webViewFactoryClass.getDeclaredMethod("getLoadedPackageInfo");
                info = (PackageInfo) getLoadedPackageInfoMethod.invoke(null);
            } catch (Exception ex) {
                // ignore
            }

        }
        // When no package info is found, the shared object keeps whatever an earlier call stored,
        // or nulls if there was none.
        if (info != null) {
            webViewInfo.packageName = info.packageName;
            webViewInfo.versionName = info.versionName;
        }
        return webViewInfo;
    }

    public static class WebViewInfo {
        private String versionName;
        private String packageName;

        private WebViewInfo() {
        }

        public final String getVersionName() {
            return this.versionName;
        }

        public final String getPackageName() {
            return this.packageName;
        }

        @Override
        public String toString() {
            // With nothing found this prints "null(null)".
            return packageName + "(" + versionName + ")";
        }
    }
}
