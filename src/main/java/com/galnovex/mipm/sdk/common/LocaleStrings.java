/*
 * Holds the SDK's user-facing strings as public static fields, filled in Chinese or English when
 * the class is initialized. The choice follows the first system locale. getLocale builds and
 * caches a language-country tag, and getLanguage caches its lowercase form, which initStrings
 * tests for a "zh" prefix. The strings are assigned only during class initialization, so a later
 * change of the system language does not update them.
 */
package com.galnovex.mipm.sdk.common;

import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public final class LocaleStrings {

    /**
     * Each field is assigned by initStrings during class initialization, before code outside the
     * class can read it.
     */
    public static String cancelText;
    public static String okText;
    public static String ignoreText;
    public static String finishText;
    public static String closeText;
    public static String previousText;
    public static String selectDateText;
    public static String startTimeText;
    public static String endTimeText;
    public static String queryingText;
    public static String compressingText;
    public static String uploadingText;
    public static String exportingText;
    public static String uploadSuccessText;
    public static String noLogInRangeText;
    public static String noFileInDirText;
    public static String compressErrorText;
    public static String exportErrorText;
    public static String storagePermissionErrorText;
    public static String exportedToDirText;
    public static String unknownText;
    public static String permissionText;
    public static String unknownPermissionText;
    public static String systemAppPermissionText;
    public static String serviceDisabledText;
    public static String userInfoEmptyText;
    public static String userAuthFailedText;
    public static String sendLogToText;
    public static String sendFailedText;
    public static String dbOpenErrorText;
    public static String tablePrefixText;
    public static String noTablesText;
    public static String blobText;

    static {
        initStrings();
    }

    private static String cachedLocale = null;
    private static String cachedLanguage = null;
    private static String overrideLocale = null;

    /**
     * Lowercases the whole tag, not only the language: "zh-CN" becomes "zh-cn".
     */
    public static String getLanguage() {
        if (cachedLanguage == null) {
            cachedLanguage = getLocale().toLowerCase();
        }
        return cachedLanguage;
    }

    /**
     * Checks, in order, the cached value, then overrideLocale, then the system configuration.
     * Resources.getSystem reflects the device setting rather than any locale applied to the app's
     * own resources.
     */
    public static String getLocale() {
        if (cachedLocale != null) {
            return cachedLocale;
        }
        if (overrideLocale != null) {
            cachedLocale = overrideLocale;
            return cachedLocale;
        }
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and later, takes the first entry of the user's ordered locale list.
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            locale = Resources.getSystem().getConfiguration().locale;//API小于24,通过这种方式获取locale
        }
        // Falls back to the JVM default locale when the configuration holds none.
        if (locale == null) {
            locale = Locale.getDefault();
        }
        // Joins language and country with a dash, e.g. "en-US". A locale without a country gives
        // "en-".
        cachedLocale = locale.getLanguage() + "-" + locale.getCountry();
        return cachedLocale;
    }

    private static void initStrings() {
        String lang = LocaleStrings.getLanguage();
        // Any tag beginning with zh, such as "zh-cn" or "zh-hk", takes this branch; all other
        // languages fall to English.
        if (lang.startsWith("zh")) { // Chinese S/T
            cancelText = "取消";
            okText = "确定";
            ignoreText = "忽略";
            finishText = "完成";
            closeText = "关闭";
            previousText = "上一级";
            selectDateText = "选择日期";
            startTimeText = "选择开始时间";
            endTimeText = "选择结束时间";
            queryingText = "查询中";
            compressingText = "压缩中";
            exportingText = "导出中";
            uploadingText = "上传中";
            uploadSuccessText = "上传成功";
            noLogInRangeText = "时间段内无日志";
            noFileInDirText = "当前目录下无文件";
            compressErrorText = "压缩异常，请重试";
            exportErrorText = "导出异常，请重试";
            storagePermissionErrorText = "当前应用无外部存储权限";
            exportedToDirText = "已存储至系统下载目录";
            unknownPermissionText = "自定义或系统不支持的权限";
            permissionText = "权限";
            systemAppPermissionText = "仅对系统应用开放的权限";
            serviceDisabledText = "当前用户已被禁用MIPM服务";
            userInfoEmptyText = "用户配置为空";
            userAuthFailedText = "用户验证失败";
            sendLogToText = "导出成功，请选择发送或取消";
            sendFailedText = "发送失败";
            dbOpenErrorText = "打开数据库时发生错误。";
            tablePrefixText = "表数 ";
            noTablesText = "未找到表格";
            blobText = "（数据）";
            unknownText = "（不支持的）";
        } else {
            cancelText = "Cancel";
            okText = "Ok";
            ignoreText = "Ignore";
            finishText = "Finish";
            closeText = "Close";
            previousText = "Previous";
            selectDateText = "Start Date";
            startTimeText = "Start Time";
            endTimeText = "Finish Time";
            queryingText = "Querying";
            compressingText = "Compressing";
            exportingText = "Exporting";
            uploadingText = "Uploading";
            uploadSuccessText = "Upload Success";
            noLogInRangeText = "No record in choosed time";
            noFileInDirText = "No file found";
            compressErrorText = "Compressed error";
            exportErrorText = "Exported error";
            storagePermissionErrorText = "Storage permission error";
            exportedToDirText = "Exported to directory downloads";
            unknownPermissionText = "Unknown Permission";
            permissionText = "Permission";
            systemAppPermissionText = "System App Only Permission";
            serviceDisabledText = "Service Disabled";
            userInfoEmptyText = "User Info Empty";
            userAuthFailedText = "User Auth Failed";
            sendLogToText = "Send Log To";
            sendFailedText = "Send Failed";
            dbOpenErrorText = "An error occurred while opening the database.";
            tablePrefixText = "Tables ";
            noTablesText = "No tables found";
            blobText = "(blob)";
            unknownText = "(unkown)";
        }
    }
}
