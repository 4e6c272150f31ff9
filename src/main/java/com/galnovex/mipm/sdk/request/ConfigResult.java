/*
 * Carries per-feature switches read from the server's config response: one public boolean per
 * feature, plus the business code, a tag used for error text, and the raw response data.
 * SdkApi.parseConfigResult fills the switches from the response's funcSetting object. Callers
 * query them directly or by string key through isFeatureEnabled. SdkConfig saves successful
 * results through SettingsStore.
 */
package com.galnovex.mipm.sdk.request;

import com.uzmap.pkg.uzkit.request.HttpResult;
import com.galnovex.mipm.sdk.common.LocaleStrings;

/**
 * 配置结果
 */
public class ConfigResult {

    /**
     * Fallback returned when SdkConfig is empty; code -1 makes isSuccess false, and the tag holds
     * the LocaleStrings text.
     */
    public static ConfigResult DEFAULT;

    static {
        DEFAULT = new ConfigResult();
        DEFAULT.setTag(LocaleStrings.userInfoEmptyText);
    }

    /**
     * Stays -1 unless a constructor is given a code. For parsed responses it is the JSON code,
     * which is 0 when the field is absent, because optInt defaults to 0.
     */
    private int code = -1;
    private String tag;
    private HttpResult response;
    private Object data;

    /**
     * 服务器是否返回了配置数据
     */
    public boolean enabled = false;

    /**
     * 调试开关
     */
    public boolean debugEnabled;
    /**
     * 应用信息
     */
    public boolean appInfoEnabled;
    /**
     * 设备信息
     */
    public boolean deviceInfoEnabled;
    /**
     * 开发者选项
     */
    public boolean devOptionEnabled;
    /**
     * 语言选项
     */
    public boolean languageOptionEnabled;
    /**
     * 盒子/浏览器
     */
    public boolean boxExplorerEnabled;

    /**
     * 动作录制
     */
    public boolean actionRecordEnabled;
    /**
     * 缓存清理
     */
    public boolean cacheCleanEnabled;
    /**
     * 日志信息
     */
    public boolean logInfoEnabled;
    /**
     * H5助手
     */
    public boolean h5HelperEnabled;
    /**
     * 卡顿分析
     */
    public boolean frameHistEnabled;
    /**
     * CPU信息
     */
    public boolean cpuInfoEnabled;
    /**
     * 内存信息
     */
    public boolean memInfoEnabled;
    /**
     * 网络信息
     */
    public boolean networkInfoEnabled;
    /**
     * 崩溃记录
     */
    public boolean crashInfoEnabled;
    /**
     * 阻塞监测
     */
    public boolean blockMonitorEnabled;
    /**
     * 大图检测
     */
    public boolean largePictureEnabled;

    /**
     * 弱网模式
     */
    public boolean weakNetworkEnabled;
    /**
     * 启动耗时
     */
    public boolean launcherCostEnabled;
    /**
     * 应用评分
     */
    public boolean appScoreEnabled;
    /**
     * 应用耗电
     */
    public boolean powerCostEnabled;

    ConfigResult() {
        this(-1);
    }

    /**
     * All switches start false. parseConfigResult sets them only when the response has a data
     * object.
     */
    ConfigResult(int code) {
        this.code = code;
    }

    public final Object getData() {
        return data;
    }

    final void setResponse(HttpResult response) {
        this.response = response;
    }

    final void setData(Object data) {
        this.data = data;
    }

    final void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * On a failed request the tag holds the error description; on an unparseable body it holds the
     * LocaleStrings auth-failed text.
     */
    public final String getTag() {
        return tag;
    }

    /**
     * Maps a feature key to its switch. Any name not listed falls to default and returns true, so
     * unknown features count as enabled. A null name throws NullPointerException, as a switch on a
     * null String does. Example: "cpu_info" returns cpuInfoEnabled, and "foo" returns true.
     * debugEnabled has no key here.
     */
    public boolean isFeatureEnabled(String name) {
        boolean enabled = true;
        switch (name) {
            case "app_info":
                enabled = appInfoEnabled;
                break;
            case "device_info":
                enabled = deviceInfoEnabled;
                break;
            case "dev_option":
                enabled = devOptionEnabled;
                break;
            case "language_option":
                enabled = languageOptionEnabled;
                break;
            case "box_explorer":
                enabled = boxExplorerEnabled;
                break;
            case "action_record":
                enabled = actionRecordEnabled;
                break;
            case "cache_clean":
                enabled = cacheCleanEnabled;
                break;
            case "log_info":
                enabled = logInfoEnabled;
                break;
            case "h5_helper":
                enabled = h5HelperEnabled;
                break;
            case "frame_hist":
                enabled = frameHistEnabled;
                break;
            case "cpu_info":
                enabled = cpuInfoEnabled;
                break;
            case "mem_info":
                enabled = memInfoEnabled;
                break;
            case "network_info":
                enabled = networkInfoEnabled;
                break;
            case "crash_info":
                enabled = crashInfoEnabled;
                break;
            case "block_monitor":
                enabled = blockMonitorEnabled;
                break;
            case "large_picture":
                enabled = largePictureEnabled;
                break;
            case "weak_network":
                enabled = weakNetworkEnabled;
                break;
            case "launcher_cost":
                enabled = launcherCostEnabled;
                break;
            case "app_score":
                enabled = appScoreEnabled;
                break;
            case "power_cost":
                enabled = powerCostEnabled;
                break;
            default:
                break;
        }
        return enabled;
    }

    /**
     * 错误代码为200时表示成功,否则表示请求失败(包括业务错误)
     */
    public boolean isSuccess() {
        return code == 200;
    }

    @Override
    public String toString() {
        String desc;
        // Prefers the raw body text set during parsing, then the HttpResult, then Object's
        // default.
        if (data != null) {
            desc = data.toString();
        } else if (response != null) {
            desc = response.toString();
        } else {
            desc = super.toString();
        }
        return desc;
    }
}
