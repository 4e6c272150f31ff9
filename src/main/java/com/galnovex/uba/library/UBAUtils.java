/*
 * Static helpers and process-wide settings shared by the service classes: merging JSON keys,
 * generating event ids, and holding the report host and the remote collection switch.
 */
package com.galnovex.uba.library;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class UBAUtils {

    /**
     * Set by UBADataService from the server's openUba answer.
     */
    private static boolean mOpenUba = true;
    private static String mHost = "https://analytics-host.example";

    /**
     * Each source key overwrites the target key with source.optString(key), so numbers and nested
     * objects arrive as strings.
     */
    public static void combineJson(JSONObject targetJSON, JSONObject sourceJSON) {

        Iterator<String> iterator = sourceJSON.keys();

        while (iterator.hasNext()) {

            String key = iterator.next();

            String value = sourceJSON.optString(key);

            try {
                targetJSON.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Integer.parseInt("10000", 36) is 1,679,616, so the prefix runs from 0 to 1,679,615. That is
     * one to four base-36 digits with no padding, so the id length varies.
     */
    public static String generateEid() {
        String time = Long.toString(System.currentTimeMillis(), 36);
        // random prefix below "10000" in base 36, followed by the base-36 timestamp
        String prefix = Integer.toString((int) Math.floor(Math.random() * Integer.parseInt("10000", 36)), 36);
        return prefix + time;
    }

    public static String getHost(){
        return mHost;
    }

    /**
     * ThreadService.setConfig passes optString("reportHost"), which replaces the default here even
     * when the key is absent.
     */
    public static void setHost(String host){
        mHost = host;
    }

    public static void setOpenUba(boolean open){
        mOpenUba = open;
    }

    public static boolean getOpenUba() {
        return mOpenUba;
    }
}
