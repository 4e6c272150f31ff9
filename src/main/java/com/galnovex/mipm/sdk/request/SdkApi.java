/*
 * Sends the SDK's three requests (fetching commands, fetching config and uploading a file) through
 * the shared APICloudHttpClient, and parses command and config response bodies. Each request first
 * checks SdkConfig; with no entries it gives the callback a DEFAULT result at once and sends
 * nothing. Otherwise it builds the URL from the configured report host, fills a RequestParam, adds
 * the SDK's extra headers and queues the request. It passes the given callback, or LogCallback
 * when none is given. Those callbacks later call parseCommands or parseConfigResult to turn the
 * body into result objects.
 */
package com.galnovex.mipm.sdk.request;

import android.os.Build;

import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.request.APICloudHttpClient;
import com.uzmap.pkg.uzkit.request.HttpParams;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.Request;
import com.uzmap.pkg.uzkit.request.RequestCallback;
import com.galnovex.mipm.sdk.common.AppInfo;
import com.galnovex.mipm.sdk.common.DeviceIdUtil;
import com.galnovex.mipm.sdk.common.JsonBuilder;
import com.galnovex.mipm.sdk.common.LocaleStrings;
import com.galnovex.mipm.sdk.common.MipmLog;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * api
 */
public class SdkApi {

    /**
     * Joins host and path with exactly one slash and appends "_s" when secret is set. Example:
     * host "api", path "rest/x", secret true gives "api/rest/x_s". A host that already ends in "/"
     * gets no extra slash.
     */
    private static String buildUrl(String path, boolean secret) {
        String host = SdkConfig.getReportHost();
        if (!host.endsWith("/")) {
            host = host + "/";
        }
        host += path;
        if (secret) {
            host += "_s";
        }
        return host;
    }

    /**
     * 获取命令
     *
     * @param callback  结果回调,为null时仅打印日志
     * @param encrypted 加密传输
     */
    public static final void fetchCommands(CommandCallback callback, boolean encrypted) {
        // Empty config means no settings have been merged. In that case the callback gets
        // CommandResult.DEFAULT on the caller's thread whatever its async flag is, because
        // onResult is called directly rather than through onFinish.
        if (SdkConfig.isEmpty()) {
            if (callback != null) {
                callback.onResult(CommandResult.DEFAULT);
            }
            return;
        }
        // For commands, encrypted only changes the URL suffix; no body is set here.
        String url = buildUrl("rest/v2/mobile/app/mipm/getCommand", encrypted);
        RequestParam params = new RequestParam();
        params.setUrl(url);
        params.setMethod(0);
        params.setResultDataType(0);
        params.setEscape(false);
        //附加请求头
        Map<String, String> requestHeaders = SdkConfig.getRequestHeaders();
        if (requestHeaders != null) {
            params.setRqHeads(requestHeaders);
        }
        Request request = HttpParams.toRequest(params, APICloudHttpClient.instance());
        // A null callback is replaced so the outcome is still written to the debug log.
        request.addCallback(callback == null ? new LogCallback() : callback);
        APICloudHttpClient.instance().request(request);
    }

    /**
     * 获取配置
     *
     * @param callback  结果回调,为null时仅打印日志
     * @param encrypted 加密传输
     */
    public static final void fetchConfig(ConfigCallback callback, boolean encrypted) {
        if (SdkConfig.isEmpty()) {
            if (callback != null) {
                callback.onResult(ConfigResult.DEFAULT);
            }
            return;
        }
        String url = buildUrl("rest/v2/mobile/app/mipm/getConfig", encrypted);
        RequestParam params = new RequestParam();
        params.setUrl(url);
        params.setMethod(1);
        params.setResultDataType(0);
        params.setEscape(false);

        //拼接参数
        JSONObject body = new JSONObject();
        // A JSONException from put is swallowed, so any fields after a failing one are left out
        // and the request is still sent.
        try {
            body.put("st", "android");
            body.put("sv", Build.VERSION.RELEASE);
            body.put("an", AppInfo.getAppName());
            body.put("av", AppInfo.getVersionName());
            body.put("vs", AppInfo.getVersionCode() + "");
            body.put("pk", AppInfo.getPackageName());
            body.put("md", Build.MODEL);
            body.put("di", DeviceIdUtil.fromUserProfile(SdkConfig.getUserProfile()));
        } catch (JSONException e) {
            //ignore
        }
        params.setRqBody(body);
        // The encrypted flag also picks the _s path. transToAESBody runs here after setRqBody, so
        // the finished JSON body is in place.
        if (encrypted) {
            params.transToAESBody();
        }
        //增加请求头
        //json
        params.setRqHeads("Content-Type", "application/json");
        //附加请求头
        Map<String, String> requestHeaders = SdkConfig.getRequestHeaders();
        if (requestHeaders != null) {
            params.setRqHeads(requestHeaders);
        }
        Request request = HttpParams.toRequest(params, APICloudHttpClient.instance());
        request.addCallback(callback == null ? new LogCallback() : callback);
        APICloudHttpClient.instance().request(request);
    }

    /**
     * 上传文件
     *
     * @param isSecret 加密传输
     * @param callback 结果回调,为null时仅打印日志
     */
    public static final void uploadFile(UploadParams info, ConfigCallback callback, boolean isSecret) {
        // Upload results come back through a ConfigCallback, so the response is parsed as a config
        // result. With no configuration the callback gets ConfigResult.DEFAULT.
        if (SdkConfig.isEmpty()) {
            if (callback != null) {
                callback.onResult(ConfigResult.DEFAULT);
            }
            return;
        }
        String url = buildUrl("rest/v2/mobile/app/mipm/upload", isSecret);

        RequestParam params = new RequestParam();
        params.setUrl(url);
        params.setMethod(1);
        params.setResultDataType(0);
        params.setEscape(false);
        //开启进度通知
        params.setWillReportProgress(true);

        //拼接参数
        params.setRqValue("st", "android");
        params.setRqValue("sv", Build.VERSION.RELEASE);
        params.setRqValue("an", AppInfo.getAppName());
        params.setRqValue("av", AppInfo.getVersionName());
        params.setRqValue("vs", AppInfo.getVersionCode() + "");
        params.setRqValue("pk", AppInfo.getPackageName());
        params.setRqValue("md", Build.MODEL);
        params.setRqValue("di", DeviceIdUtil.fromUserProfile(SdkConfig.getUserProfile()));
        // Unlike fetchConfig, upload fields go as separate request values plus a file part, not as
        // a JSON body. ts carries the caller's timestamp.
        params.setRqValue("source", info.source);
        params.setRqValue("ts", info.timestamp);
        params.setRqFile("file", info.filePath);
        // When isSecret is set, transToAESBody runs after all values and the file have been added.
        if (isSecret) {
            params.transToAESBody();
        }
        //附加请求头
        Map<String, String> requestHeaders = SdkConfig.getRequestHeaders();
        if (requestHeaders != null) {
            params.setRqHeads(requestHeaders);
        }
        Request request = HttpParams.toRequest(params, APICloudHttpClient.instance());
        // 设置进度通知的最低间隔
        request.setMinGapTime(8);
        request.addCallback(callback == null ? new LogCallback() : callback);
        APICloudHttpClient.instance().request(request);
    }

    /**
     * 仅打印请求结果日志的回调
     */
    private static class LogCallback extends RequestCallback {

        @Override
        public void onFinish(HttpResult result) {
            // Logs only whether the request succeeded and the HttpResult's toString; nothing is
            // parsed.
            MipmLog.debug("mipm request " + (result.success() ? "success" : "faild") + ". detail: " + result);
        }
    }

    /**
     * 解析命令信息
     *
     * @param data json格式
     */
    public static CommandResult parseCommands(String data) {
        // An unparseable body gives code -1 and the auth-failed text as the error. No data is
        // attached, so toString falls back to the HttpResult that CommandCallback sets afterwards.
        JSONObject json = JsonBuilder.parseObject(data);
        if (json == null) {
            CommandResult result = new CommandResult();
            result.setErrorDesc(LocaleStrings.userAuthFailedText);
            return result;
        }
        // optInt gives 0 when code is missing or not numeric, so such a response never counts as
        // success.
        int code = json.optInt("code");
        CommandResult result = new CommandResult(code);
        //拿到原始返回数据(成功/非成功都在此处拿到返回值)
        result.setData(data);
        // data must be a JSON array; if it is absent or of another type, the result has no
        // commands. Each non-null element is added through toString, so a number 1 becomes "1".
        JSONArray resultJson = json.optJSONArray("data");
        if (resultJson == null) {
            return result;
        }
        result.setHasData(true);
        for (int i = 0, len = resultJson.length(); i < len; i++) {
            Object command = resultJson.opt(i);
            if (command != null) {
                result.addCommand(command.toString());
            }
        }
        return result;
    }

    /**
     * 解析配置信息
     *
     * @param data json格式
     */
    public static ConfigResult parseConfigResult(String data) {
        // Same fallback as parseCommands: an unparseable body gives code -1 and the auth-failed
        // text as the tag.
        JSONObject json = JsonBuilder.parseObject(data);
        if (json == null) {
            ConfigResult result = new ConfigResult();
            result.setTag(LocaleStrings.userAuthFailedText);
            return result;
        }
        int code = json.optInt("code");
        ConfigResult result = new ConfigResult(code);
        //拿到原始返回数据(成功/非成功都在此处拿到返回值)
        result.setData(data);
        JSONObject resultJson = json.optJSONObject("data");
        if (resultJson == null) {
            // enabled records whether the response had a data object; when it doesn't, every
            // switch stays false.
            result.enabled = false;
            return result;
        }
        result.enabled = true;
        // debugEnabled defaults to true when debugEnable is missing. Every funcSetting switch
        // defaults to false, so an absent funcSetting disables all listed features.
        result.debugEnabled = resultJson.optBoolean("debugEnable", true);
        JSONObject funcJson = resultJson.optJSONObject("funcSetting");
        if (funcJson != null) {
            result.appInfoEnabled = funcJson.optBoolean("aiEnable");
            result.deviceInfoEnabled = funcJson.optBoolean("diEnable");
            result.devOptionEnabled = funcJson.optBoolean("doEnable");
            result.languageOptionEnabled = funcJson.optBoolean("llEnable");
            result.boxExplorerEnabled = funcJson.optBoolean("sbEnable");
            result.actionRecordEnabled = funcJson.optBoolean("arEnable");
            result.cacheCleanEnabled = funcJson.optBoolean("ccEnable");
            result.logInfoEnabled = funcJson.optBoolean("logEnable");
            result.h5HelperEnabled = funcJson.optBoolean("h5Enable");
            result.frameHistEnabled = funcJson.optBoolean("frEnable");
            result.cpuInfoEnabled = funcJson.optBoolean("cpuEnable");
            result.memInfoEnabled = funcJson.optBoolean("mmEnable");
            result.networkInfoEnabled = funcJson.optBoolean("nwEnable");
            result.crashInfoEnabled = funcJson.optBoolean("csEnable");
            result.blockMonitorEnabled = funcJson.optBoolean("bkEnable");
            result.largePictureEnabled = funcJson.optBoolean("liEnable");
            result.weakNetworkEnabled = funcJson.optBoolean("snEnable");
            result.launcherCostEnabled = funcJson.optBoolean("stEnable");
            result.appScoreEnabled = funcJson.optBoolean("asEnable");
            result.powerCostEnabled = funcJson.optBoolean("powEnable");
        }
        return result;
    }
}
