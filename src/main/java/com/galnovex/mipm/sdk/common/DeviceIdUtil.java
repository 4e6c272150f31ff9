/*
 * Picks a device id from a profile JSON string, falling back to the system id looked up through
 * AppInfo's stored context.
 */
package com.galnovex.mipm.sdk.common;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The device id sent with every request.
 */
public final class DeviceIdUtil {

    /**
     * The "deviceId" of the user profile (a JSON object) when it has one, else the system's
     * ANDROID_ID, else "".
     */
    public static String fromUserProfile(String userProfile) {
        JSONObject profile = JsonBuilder.parseObject(userProfile);
        // optString gives "" for a missing key, so an absent or empty deviceId falls through to
        // ANDROID_ID.
        if (profile != null && !TextUtils.isEmpty(profile.optString("deviceId"))) {
            return profile.optString("deviceId");
        }
        Context context = AppInfo.getContext();
        // Before AppInfo.init, or once the context is collected, no lookup is made.
        String id = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
