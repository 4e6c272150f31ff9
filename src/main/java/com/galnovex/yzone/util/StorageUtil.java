/*
 * Resolves app storage directories. The external location is preferred only when media is mounted
 * and write-external-storage permission is granted; otherwise the code falls back to internal
 * files storage under a fixed sub-folder. Each path helper evaluates that mounted-and-permission
 * test on its own. Only getImageStoragePath creates the directory it returns, so callers of the
 * other helpers must create missing folders before writing.
 */
package com.galnovex.yzone.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.File;

/**
 * 沙盒存储工具
 */
public class StorageUtil {

    public static final String GALNOVEX_DIR = "galnovex";

    /**
     * 获取双通道空间路径
     */
    public static File getReservedStoragePath(Context context, String subDir) {
        File externalFilesDir = context.getExternalFilesDir(subDir);
        // All three conditions must hold; a null external dir, unmounted media or a missing
        // permission each select the internal path.
        boolean access = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && externalFilesDir != null && hasExternalStoragePermission(context);
        if (access) {
            return externalFilesDir;
        } else {
            // Only the fallback inserts the galnovex folder. For example, subDir "logs" gives
            // filesDir/galnovex/logs internally, but the app's external files dir for "logs"
            // externally.
            String path = context.getFilesDir().getPath() + File.separator + GALNOVEX_DIR;
            if (TextUtils.isEmpty(subDir)) {
                return new File(path);
            }
            return new File(path + File.separator + subDir);
        }
    }

    /**
     * 获取应用目录
     */
    public static File getStoragePath(Context context, String subDir) {
        File externalFilesDir = context.getExternalFilesDir(null);
        boolean access = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && externalFilesDir != null && hasExternalStoragePermission(context);
        String path = "";
        if (access) {
            // Unlike getReservedStoragePath, both branches here add the galnovex folder, so
            // getTempDir yields base/galnovex/temp on either storage.
            path = externalFilesDir.getPath() + File.separator + GALNOVEX_DIR;
        } else {
            path = context.getFilesDir().getPath() + File.separator + GALNOVEX_DIR;
        }
        if (TextUtils.isEmpty(subDir)) {
            return new File(path);
        }
        return new File(path + File.separator + subDir);
    }

    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 获取存储路径
     */
    public static String getImageStoragePath(Context context, String moduleName) {
        boolean access = (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && hasExternalStoragePermission(context));
        String path = "";
        if (access) {
            // This branch uses the shared external storage root rather than the app-specific
            // directory. It defaults an empty module name to "YouZone", while the internal branch
            // defaults it to "image".
            path = new StringBuilder(Environment.getExternalStorageDirectory().getPath()).append(File.separator + GALNOVEX_DIR).append(File.separator).append(TextUtils.isEmpty(moduleName) ? "YouZone" : moduleName).toString();
        } else {
            path = new StringBuilder(context.getFilesDir().getPath()).append(File.separator + GALNOVEX_DIR).append(File.separator).append(TextUtils.isEmpty(moduleName) ? "image" : moduleName).toString();
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getPath();
    }

    public static String getTempDir(Context context) {
        return getStoragePath(context, "temp").getAbsolutePath();
    }

    public static boolean hasExternalStoragePermission(Context context) {
        int perm = ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
        return perm == PackageManager.PERMISSION_GRANTED;
    }
}
