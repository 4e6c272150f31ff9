/*
 * Static helpers that read app, device, network and locale details as strings or pixel counts. The
 * methods that take a Context use it to reach the package manager or system services; the others
 * read Build fields or the default locale, or return fixed values. The version, network and
 * operator lookups catch their failures and fall back to "" or "none".
 */
package com.galnovex.uba.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Locale;

class HeaderInfo {

    /**
     * 获取App版本号
     */
    public static String getAppVersion(Context context) {
        // Stays "" if the package lookup throws; versionName itself may also be null.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获取设备制造商
     */
    public static String getDeviceMaker() {
        return Build.MANUFACTURER;
    }

    /**
     * 获取设备品牌
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 获取设备型号
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 获取系统版本
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 网络类型
     */
    public static String getNetType(Context context) {
        // Keeps "none" when there is no active network, the network is not available, or the
        // lookup throws; that exception is swallowed.
        String netWorkTypeName = "none";
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        try {
            info = manager.getActiveNetworkInfo();
        } catch (Exception e) {
        }
        if (info != null && info.isAvailable()) {
            // Types other than ethernet, wifi and mobile give "unknown". A mobile subtype not
            // listed below gives "none", so "none" can mean either no network or an unrecognized
            // cellular generation.
            switch (info.getType()) {
                case ConnectivityManager.TYPE_ETHERNET:
                    netWorkTypeName = "ethernet";
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    netWorkTypeName = "wifi";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    switch (info.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            netWorkTypeName = "2g";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            netWorkTypeName = "3g";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            netWorkTypeName = "4g";
                            break;
                        // Android constant fields like this are inlined at compile time, so on
                        // older devices this case simply never matches.
                        case TelephonyManager.NETWORK_TYPE_NR:
                            netWorkTypeName = "5g";
                            break;
                        default:
                            netWorkTypeName = "none";
                            break;
                    }
                    break;
                default:
                    netWorkTypeName = "unknown";
            }
        }
        return netWorkTypeName;
    }

    /**
     * 运营商信息
     */
    public static String getOperator(Context context) {
        // Stays "none" unless the SIM is ready. Any exception, including a missing service, is
        // swallowed and also leaves "none".
        String operatorName = "none";
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                String code = manager.getNetworkOperator();
                // Four network operator codes map to fixed display names; any other code falls
                // back to the SIM's own operator name, which may be empty.
                if (code.equals("46000") || code.equals("46002")) {
                    operatorName = "中国移动";
                } else if (code.equals("46001")) {
                    operatorName = "中国联通";
                } else if (code.equals("46003")) {
                    operatorName = "中国电信";
                } else {
                    operatorName = manager.getSimOperatorName();
                }
            }
        } catch (Exception e) {

        }
        return operatorName;
    }

    /**
     * @return 获取平台信息
     */
    public static String getPlatform() {
        return "android";
    }


    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // From API 17, getRealMetrics counts the full display, including system bars; older
        // versions use getMetrics, which can leave them out, so the same device may report
        // different sizes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            manager.getDefaultDisplay().getRealMetrics(outMetrics);
        } else {
            manager.getDefaultDisplay().getMetrics(outMetrics);
        }
        return outMetrics.widthPixels;
    }


    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            manager.getDefaultDisplay().getRealMetrics(outMetrics);
        } else {
            manager.getDefaultDisplay().getMetrics(outMetrics);
        }
        return outMetrics.heightPixels;
    }

    /**
     * 获取系统语言信息
     */
    public static String getLanguage() {
        // Turns the locale's underscores into hyphens, e.g. "en_US" becomes "en-US".
        return Locale.getDefault().toString().replace("_", "-");
    }

    /**
     * 获取当前的包名
     */
    public static String getPkgName(Context context) {
        return context.getPackageName();
    }

    /**
     * 获取当前SDK的类型
     */
    public static String getSDKType() {
        return "android";
    }


    /**
     * 获取当前SDK的版本
     */
    public static String getSDKVersion() {
        // A fixed version string, reported exactly as written.
        return "1.0.0";
    }

    /**
     * 获取当前设备的系统类型
     */
    public static String getSystemOS() {
        return "android";
    }

}
