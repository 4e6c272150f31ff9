/*
 * Handles one module call. It reads the version, falling back to the file name of path. It stores
 * the version with its path and the current time only when it is newer than the stored one. It
 * always answers with the stored version.
 */
package com.galnovex.plugins.yonbuilder;

import android.text.TextUtils;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * 检查mtl版本，保留较新的版本及其路径、时间，并告知前端。
 */
final class MTLVerManager {

    static void checkMtlVersion(UZModuleContext moduleContext) {
        String path = moduleContext.optString("path");
        String version = moduleContext.optString("version", Utils.getFileName(path));
        // When both the option and the file name are empty there is nothing to compare, so the
        // call fails early without touching preferences.
        if (TextUtils.isEmpty(version)) {
            moduleContext.success(Utils.jsParam(false, "no mtl version."));
            return;
        }
        YonPreference preference = YonPreference.get(moduleContext.getContext());
        if (Utils.isNewVersion(version, preference.getMtlVersion())) {
            preference.setMtlVersion(version);
            preference.setMtlPath(path);
            preference.setMtlCreatetime(System.currentTimeMillis());
        }
        // The answer is the given version only when it was newer; otherwise it is the earlier
        // stored one.
        moduleContext.success(Utils.jsParam(true, preference.getMtlVersion()));
    }
}
