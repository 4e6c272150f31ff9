/*
 * Does the same as CommandCallback but for configuration: a successful body is parsed by
 * SdkApi.parseConfigResult, and a failed request becomes a ConfigResult with the status code.
 * ConfigResult has no error field, so the error text is stored as its tag. The HttpResult is then
 * attached, and onResult runs inline or through AppInfo.postRunnable depending on async.
 */
package com.galnovex.mipm.sdk.request;

import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.RequestCallback;
import com.galnovex.mipm.sdk.common.AppInfo;

/**
 * 配置回调
 */
public abstract class ConfigCallback extends RequestCallback {

    private final boolean async;

    public ConfigCallback(boolean async) {
        this.async = async;
    }

    public abstract void onResult(ConfigResult configResult);

    @Override
    public final void onFinish(HttpResult result) {
        //不管请求成功与否,尽量在外层解析结果,保证上层拿到有语义的结果
        ConfigResult configResult;
        if (result.success()) {
            configResult = SdkApi.parseConfigResult(result.data);
        } else {
            // The HTTP status code is kept as the result code, so isSuccess is true only if that
            // code is 200.
            configResult = new ConfigResult(result.statusCode);
            String errDesc = result.getDes();
            if (errDesc == null || errDesc.length() == 0) {
                errDesc = "服务器错误";
            }
            configResult.setTag(errDesc);
        }
        configResult.setResponse(result);
        // Without async, onResult runs on the calling thread; otherwise it goes through
        // AppInfo.postRunnable.
        if (!async) {
            onResult(configResult);
        } else {
            final ConfigResult finalResult = configResult;
            AppInfo.postRunnable(new Runnable() {
                @Override
                public void run() {
                    onResult(finalResult);
                }
            });
        }
    }
}
