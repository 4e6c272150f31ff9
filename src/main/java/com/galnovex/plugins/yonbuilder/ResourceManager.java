/*
 * Two helpers over the shared preferences. One stores a string under a fixed key. The other
 * reports the stored absolute path of the local extension resources to the script side.
 */
package com.galnovex.plugins.yonbuilder;

import android.content.Context;
import android.text.TextUtils;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;

/**
 * 独有化域名的保存与本地扩展资源（TNS）的查询。
 */
final class ResourceManager {

    private static final String IUAP_APCOM_FILE_KEY = "iuapApcomFile";

    static void saveIuapApcomFile(Context context, String iuapApcomFile) {
        YonPreference.get(context).putString(IUAP_APCOM_FILE_KEY, iuapApcomFile);
    }

    /**
     * 告知前端本地TNS资源的绝对路径，资源地址中的TNS_REPLACEMENT_FLAG由它替换。
     */
    static void loadExtend(UZModuleContext moduleContext) {
        String absPath = TnsGzipUpdateManager.getPreString(moduleContext.getContext(),
                TnsGzipUpdateManager.TNS_ABS_PATH_KEY);
        // The path must be stored and must still exist on disk. A deleted directory counts as no
        // local resource.
        if (!TextUtils.isEmpty(absPath) && new File(absPath).exists()) {
            moduleContext.success(Utils.jsParam(true, absPath));
        } else {
            moduleContext.success(Utils.jsParam(false, "no local tns resource."));
        }
    }
}
