/*
 * Keeps the SDK's settings in one map held by a lazily created singleton, and the static getters
 * read the reportHost, userProfile and requestHeader entries with casts. updateConfig merges new
 * entries first. If a report host is then set, it fetches the remote config and saves successful
 * results through SettingsStore. Finally it asks CommandHandler for an offline sync.
 */
package com.galnovex.mipm.sdk.request;

import java.util.Hashtable;
import java.util.Map;

import com.galnovex.mipm.sdk.command.CommandHandler;
import com.galnovex.mipm.sdk.common.SettingsStore;

/**
 * sdk配置
 */
public class SdkConfig {

    /**
     * Hashtable rejects null keys and values, so merging a map that contains a null throws
     * NullPointerException.
     */
    private Map<String, Object> configMap = new Hashtable<String, Object>();

    /**
     * 配置项是否为空
     */
    public static boolean isEmpty() {
        SdkConfig instance = getInstance();
        return instance.configMap.isEmpty();
    }

    /**
     * 服务器地址
     */
    public static String getReportHost() {
        SdkConfig instance = getInstance();
        return (String) instance.configMap.get("reportHost");
    }

    /**
     * 用户信息
     */
    public static String getUserProfile() {
        SdkConfig instance = getInstance();
        return (String) instance.configMap.get("userProfile");
    }

    /**
     * 更新配置
     */
    public static void updateConfig(Map<String, Object> config) {
        SdkConfig instance = getInstance();
        instance.mergeConfig(config);
        // Once a reportHost is known, the remote feature config is fetched and saved.
        if (getReportHost() != null) {
            // Built with async false, so the save runs on whatever thread delivers onFinish.
            SdkApi.fetchConfig(new ConfigCallback(false) {
                @Override
                public void onResult(ConfigResult result) {
                    if (result.isSuccess()) {
                        SettingsStore.getInstance().saveUserConfig(result);
                    }
                }
            }, false);
        }
        CommandHandler.requestOfflineSync();
    }

    /**
     * 只供sdk使用的请求头
     */
    public static Map<String, String> getRequestHeaders() {
        SdkConfig instance = getInstance();
        return (Map<String, String>) instance.configMap.get("requestHeader");
    }

    /**
     * 惰性初始化
     */
    private static SdkConfig getInstance() {
        return ConfigHolder.INSTANCE;
    }

    /**
     * The instance is created only when getInstance first touches this holder, and class
     * initialization ensures there is a single one even when the first calls run at the same time.
     */
    private static final class ConfigHolder {
        private static final SdkConfig INSTANCE = new SdkConfig();
    }

    /**
     * 增量配置
     */
    public final void mergeConfig(Map<String, Object> config) {
        configMap.putAll(config);
    }

}
