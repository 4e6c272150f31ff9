/*
 * Answers whether an app package is installed, a check made before a map app is opened.
 */
package com.dorrobex.mtlmaplib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dorrobex.mtlmaplib.application.ESNBaseApplication;

public class GPSUtil {

    public static final String GOOGLE_MAP_PACKAGE = "com.google.android.apps.maps";

    /** True when the Google Maps app is installed. */
    public static boolean isGoogleMapEnable() {
        // Uses the context stored in ESNBaseApplication, so the result is false until that context
        // has been set.
        return isInstalled(ESNBaseApplication.getContext(), GOOGLE_MAP_PACKAGE);
    }

    static boolean isInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        // getPackageInfo throws NameNotFoundException for a package it cannot find, and that is
        // read as not installed. Flags 0 asks for no extra detail.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
