/*
 * Builds a route URI for one of three navigation apps and opens it in that app. Each get…Nav
 * method encodes the destination name and this app's package into the query and passes the URI to
 * open. open checks that the app is installed; otherwise it shows a short toast naming the missing
 * app.
 */
package com.dorrobex.mtlmaplib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens a map app's route to a point through the URI scheme that app publishes. The coordinates
 * are AMap's (GCJ-02).
 */
public class NavigationUtils {

    public static final String GAODE_PACKAGE = "com.autonavi.minimap";
    public static final String BAIDU_PACKAGE = "com.baidu.BaiduMap";
    public static final String TENCENT_PACKAGE = "com.tencent.map";

    public static void getGaodeNav(Context context, String name, double lat, double lon) {
        // Uri.encode escapes spaces and separators, so a name such as "A&B" cannot break the
        // query. dev=0 and t=0 are fixed values.
        String uri = "amapuri://route/plan/?sourceApplication=" + Uri.encode(context.getPackageName())
                + "&dlat=" + lat + "&dlon=" + lon + "&dname=" + Uri.encode(name) + "&dev=0&t=0";
        open(context, GAODE_PACKAGE, uri, "高德地图");
    }

    public static void getBaiduNav(Context context, String name, double lat, double lon) {
        // latlng and name are joined by "|" into one destination value, and the whole value is
        // encoded. coord_type=gcj02 declares the coordinate system.
        String uri = "baidumap://map/direction?destination=" + Uri.encode("latlng:" + lat + "," + lon + "|name:" + name)
                + "&coord_type=gcj02&mode=driving&src=" + Uri.encode(context.getPackageName());
        open(context, BAIDU_PACKAGE, uri, "百度地图");
    }

    public static void getTencentNav(Context context, String name, double lat, double lon) {
        // tocoord is latitude, then a comma, then longitude.
        String uri = "qqmap://map/routeplan?type=drive&to=" + Uri.encode(name) + "&tocoord=" + lat + "," + lon
                + "&referer=" + Uri.encode(context.getPackageName());
        open(context, TENCENT_PACKAGE, uri, "腾讯地图");
    }

    private static void open(Context context, String packageName, String uri, String appName) {
        if (!GPSUtil.isInstalled(context, packageName)) {
            Toast.makeText(context, "未安装" + appName, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // setPackage restricts the intent to the checked app, so no other app handling the same
        // scheme is chosen.
        intent.setPackage(packageName);
        // A non-activity context needs a new task to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
