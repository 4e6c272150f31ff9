package com.galnovex.plugins.yonbuilder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.request.APICloudHttpClient;
import com.uzmap.pkg.uzkit.request.HttpDownload;
import com.uzmap.pkg.uzkit.request.HttpParams;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.Request;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class TnsGzipUpdateManager {

    private static final String TNS_RESOURCE_ID = "iuap-tns.share-fe";
    private static final String TNS_RESOURCE_VERSION = "1.0.0";
    private static final String MOBILEAUTH = "YOUR_MOBILE_AUTH";

    /**
     * Preference key for the id of the last downloaded package, compared with the server id so an
     * unchanged package is not fetched again.
     */
    private static final String TNS_ZIP_ID = "tns_zip_id";

    /**
     * Preference key for the server-supplied zipPath, which getTnsZipPath reads back to name the
     * folder that presetTNS unpacks into.
     */
    private static final String TNS_ZIP_PATH = "tns_zip_path";

    /**
     * Relative folder used under applet_mdf for the unpacked asset, and also the fallback zipPath
     * when the server gives none.
     */
    public static final String TNS_REPLACEMENT_FLAG = "iuap-tns/ucf-wh/share/";

    /**
     * Preference key for the absolute directory holding the unpacked package; an empty value means
     * no directory has been recorded.
     */
    public static final String TNS_ABS_PATH_KEY = "yon_tns_abs_path";

    private static final String TNS_ZIP_NAME = "tns.zip";
    private static final String APPLET_TEMP_GZIP = "applet_temp";
    private static final String APPLET_YSMDF = "applet_mdf";

    /**
     * Returns at once and does all file and preference work on a new thread, so callers cannot
     * tell when the stored path has been updated.
     */
    public static void initAsync(final Context ctx) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //判断一个tns绝对路径是否存在，有 路径指向  无 指向storage的iuap-tns/ucf-wh/share路径
                String absolutePath = getPreString(ctx, TNS_ABS_PATH_KEY);
                // getStoragePath always appends a separator, so dataStorage ends with one; for
                // example, a dataDir of /data/user/0/app gives /data/user/0/app/.
                String dataStorage = getStoragePath(ctx, "");
                //判断是否tnsCache区内的资源
                if (!absolutePath.startsWith(dataStorage)) {//不是同一空间区的过期地址，需要清除
                    // A path from another data area that contains /cache/files/ is rewritten to
                    // the same relative folder under the current dataDir and saved, and the method
                    // returns without checking that the folder exists.
                    boolean isTnsCache = !TextUtils.isEmpty(absolutePath) && absolutePath.contains("/cache/files/");
                    if (isTnsCache) {
                        //替换前缀
                        String fileFlagPath = "files/galnovex/applet_mdf" + File.separator + TNS_REPLACEMENT_FLAG;
                        //tns.zip的解压存储地址
                        String tnsAbsolutePath = dataStorage + fileFlagPath;
                        setAndSaveCurrentTnsAbsPath(ctx, tnsAbsolutePath);
                        return;
                    } else {//脏数据，重置
                        // Any other foreign path is cleared, both in preferences and locally, so
                        // the existence check below triggers a fresh copy.
                        setAndSaveCurrentTnsAbsPath(ctx, "");
                        absolutePath = "";
                    }
                }

                File tnsAbsolutePath = new File(absolutePath);
                //首次使用时拷贝TNS预置资源包并解压
                if (TextUtils.isEmpty(absolutePath) || !tnsAbsolutePath.exists()) {
                    String gzipPathDirPath = TnsGzipUpdateManager.getStoragePath(ctx, "files/galnovex/" + APPLET_TEMP_GZIP);
                    File gzipPathDirFile = new File(gzipPathDirPath);
                    if (!gzipPathDirFile.exists()) {//看是否创建成功
                        boolean mkdirs = gzipPathDirFile.mkdirs();
                        // Without the temp folder the asset cannot be copied, so the step is
                        // skipped and the stored path stays empty until the next call.
                        if (!mkdirs) {
                            return;
                        }
                    }
                    File tnsZipFile = new File(gzipPathDirFile, TNS_ZIP_NAME);
                    boolean copyAssetTnsZipSuccess = copyAssetTnsOut(ctx, tnsZipFile);
                    if (copyAssetTnsZipSuccess) {
                        String tnsDirPath = TnsGzipUpdateManager.getStoragePath(ctx, "files/galnovex/" + APPLET_YSMDF + File.separator + TNS_REPLACEMENT_FLAG);
                        // tnsDirPath resolves to the same directory the cache branch above builds,
                        // so both branches leave the preference pointing at one location.
                        boolean zipSuccess = UZUtility.unzip(tnsZipFile.getAbsolutePath(), tnsDirPath);

                        if (zipSuccess) {//存真实地址
                            setAndSaveCurrentTnsAbsPath(ctx, tnsDirPath);
                        } else {
                            Log.d("acw", "拷贝TNS预置资源包->解压失败");
                        }
                        // The temporary zip is removed whether or not unzip succeeded; only the
                        // unpacked folder is kept.
                        tnsZipFile.delete();//用完后立马删除
                    }
                }

            }
        }).start();


    }

    /**
     * 将assets中预置的tns.zip拷贝到目标文件
     *
     * @param context       上下文
     * @param targetZipFile 目标文件
     * @return 是否拷贝成功
     */
    private static boolean copyAssetTnsOut(final Context context, File targetZipFile) {
        String path = targetZipFile.getAbsolutePath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // The path is relative to the assets root and uses the same tns.zip name as the temporary
        // copy.
        String assetFile = "res_yonBuilder/widget/res/" + TNS_ZIP_NAME;
        return copyToFile(context, assetFile, targetZipFile);
    }

    /**
     * Streams an asset into file through an 8 KB buffer and returns true only after every byte is
     * written and flushed. Any exception, such as a missing asset or an unwritable target, is
     * printed and yields false, and the finally block closes both streams either way.
     */
    private static boolean copyToFile(final Context context, final String path, final File file) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = context.getAssets().open(path);
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len = 0;
            while ((len = inputStream.read(buffer)) >= 0) outputStream.write(buffer, 0, len);
            outputStream.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    private static void setAndSaveCurrentTnsAbsPath(Context ctx, String current) {
        putPreString(ctx, TNS_ABS_PATH_KEY, current);
    }

    /**
     * Queries the newest-resource endpoint for the fixed resource id and version, with the token
     * in the query string. The request is asynchronous, and only onFinish acts on the result.
     */
    public static void requestTnsGzipInfo(final Context context, String yhtAccessToken, String iuapApcomFile) {
        String url = iuapApcomFile + "/esn-resource/mobile/resource/get_newest?resourceid=" + TNS_RESOURCE_ID + "&version=" + TNS_RESOURCE_VERSION + "&yht_access_token=" + yhtAccessToken + "&tag=v1";
        RequestParam rp = new RequestParam();
        rp.setUrl(url);
        rp.setRqHeads("mobileAuth", MOBILEAUTH);
        Request request = HttpParams.toRequest(rp, APICloudHttpClient.instance());
        request.addCallback(new RequestCallback() {
            @Override
            public void onFinish(HttpResult hr) {
                if (!hr.success()) {
                    return;
                }

                JSONObject jsonObject = objectParser(hr.data);
                if (jsonObject == null) {
                    return;
                }
                // Only an error_code of exactly "0" counts as success; failed requests, unparsable
                // bodies and other codes are ignored without notice.
                if (TextUtils.equals(jsonObject.optString("error_code"), "0")) {
                    JSONObject data = jsonObject.optJSONObject("data");

                    // A missing stored id reads as "" and differs from any non-empty server id, so
                    // the first such response starts a download.
                    boolean idEqual = TextUtils.equals(TnsGzipUpdateManager.getPreString(context, TNS_ZIP_ID), data.optString("id"));
                    if (!idEqual) {
                        // zipPath is saved before the download starts, so getTnsZipPath reports
                        // the new folder even if the download later fails.
                        putTnsZipPath(context, data);
                        downloadTns(context, data);
                    }
                }
            }
        });
        APICloudHttpClient.instance().request(request);
    }

    private static void putTnsZipPath(Context context, JSONObject data) {
        // When the response has no zipPath, TNS_REPLACEMENT_FLAG is stored instead.
        String zipPath = data.optString("zipPath", TnsGzipUpdateManager.TNS_REPLACEMENT_FLAG);
        YonPreference.get(context).putString(TNS_ZIP_PATH, zipPath);
    }

    public static String getTnsZipPath(Context context) {
        return YonPreference.get(context).getString(TNS_ZIP_PATH, TnsGzipUpdateManager.TNS_REPLACEMENT_FLAG);
    }

    /**
     * The callback casts the request to HttpDownload, so setMethod(5) must yield a download
     * request; the file is saved under the app's files directory.
     */
    static void downloadTns(final Context context, final JSONObject data) {
        String url = data.optString("zipdetailurl");
        final RequestParam rp = new RequestParam();
        rp.setUrl(url);
        rp.setMethod(5);
        rp.setDefaultSavePath(context.getFilesDir().getAbsolutePath() + "/");
        final Request request = HttpParams.toRequest(rp, APICloudHttpClient.instance());
        request.addCallback(new RequestCallback() {
            @Override
            public void onFinish(HttpResult hr) {
                if (!hr.success()) {
                    return;
                }
                String savePath = ((HttpDownload) request).getSavePath();
                // Unzips into the stored absolute path plus "tns". The id is recorded and the
                // archive deleted only after unzip succeeds, so after a failed unzip the old id
                // stays and the next requestTnsGzipInfo downloads again.
                if (UZUtility.unzip(savePath, getPreString(context, TnsGzipUpdateManager.TNS_ABS_PATH_KEY) + "tns")) {
                    TnsGzipUpdateManager.putPreString(context, TNS_ZIP_ID, data.optString("id"));
                    UZCoreUtil.delete(new File(savePath));
                }
            }
        });
        APICloudHttpClient.instance().request(request);
    }

    /**
     * A separator is always inserted after dataDir, so an empty suffix gives the directory with a
     * trailing slash and suffixes should not start with one.
     */
    public static String getStoragePath(final Context context, String subItemPathAppendix) {
        return context.getApplicationInfo().dataDir + File.separator + subItemPathAppendix;
    }

    public static void putPreString(Context context, String key, String content) {
        YonPreference.get(context).putString(key, content);
    }

    /**
     * Missing keys come back as "", which callers treat as "not set".
     */
    public static String getPreString(Context context, String key) {
        return YonPreference.get(context).getString(key, "");
    }

    /**
     * Null or malformed text yields null instead of throwing, so callers only need a null check.
     */
    private static JSONObject objectParser(String data) {
        if (data == null) {
            return null;
        }
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void presetTNS(UZModuleContext moduleContext) {
        String boxRootPath = UZCoreUtil.makeRealPath("box://", null);
        String fileName = getTnsZipPath(UZUtility.getBaseContext());
        String path = boxRootPath + "WorkBench/ESNMoreResourcesH5App/" + fileName;

        File tnsPath = new File(path);
        // 仅在目录不存在且新建成功时预置
        if (!tnsPath.exists() && tnsPath.mkdirs()) {
            File tnsZipFile = new File(tnsPath, TNS_ZIP_NAME);
            boolean copyAssetTnsZipSuccess = copyAssetTnsOut(UZUtility.getBaseContext(), tnsZipFile);
            if (copyAssetTnsZipSuccess) {
                boolean zipSuccess = UZUtility.unzip(tnsZipFile.getAbsolutePath(), tnsPath.getAbsolutePath());
                if (zipSuccess) {
                    UZCoreUtil.delete(tnsZipFile);
                    moduleContext.success(Utils.jsParam(true, path));
                } else {
                    // A failed copy or unzip deletes the folder that was just created, so a later
                    // call starts again instead of reporting a half-filled folder as ready.
                    UZCoreUtil.delete(tnsPath);
                    moduleContext.success(Utils.jsParam(false, "unzip error."));
                }
            } else {
                UZCoreUtil.delete(tnsPath);
                moduleContext.success(Utils.jsParam(false, "copy error."));
            }
        } else if (tnsPath.exists()) {
            moduleContext.success(Utils.jsParam(true, path));
        }
    }
}
