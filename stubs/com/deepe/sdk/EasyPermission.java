// Stand-in for the hybrid-app engine's permission helper (not served by any registry).
package com.deepe.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.ref.WeakReference;

public class EasyPermission {

    public interface PermissionCallback {
        void onReault(boolean granted);
    }

    /** The request code of this helper's permission requests (and of its activity results). */
    private static final int REQUEST_CODE = 0x3e70;

    private static PermissionCallback sCallback;
    private static WeakReference<Activity> sActivity;
    private static String[] sPermissions;

    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks for the permissions; the Activity hands the answer to onRequestPermissionsResult. */
    public static synchronized void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        if (hasPermissions(activity, permissions)) {
            callback.onReault(true);
            return;
        }
        sCallback = callback;
        sActivity = new WeakReference<>(activity);
        sPermissions = permissions;
        activity.requestPermissions(permissions, REQUEST_CODE);
    }

    /** true when the result is for this helper's request code; its callback then gets the outcome. */
    public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        boolean granted = grantResults != null && grantResults.length > 0;
        for (int i = 0; granted && i < grantResults.length; i++) {
            granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        deliver(granted);
        return true;
    }

    /** true when the result is for this helper's request code; the permissions are checked again. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        Activity activity = sActivity == null ? null : sActivity.get();
        deliver(activity != null && sPermissions != null && hasPermissions(activity, sPermissions));
        return true;
    }

    private static void deliver(boolean granted) {
        PermissionCallback callback;
        synchronized (EasyPermission.class) {
            callback = sCallback;
            sCallback = null;
            sActivity = null;
            sPermissions = null;
        }
        if (callback != null) {
            callback.onReault(granted);
        }
    }
}
