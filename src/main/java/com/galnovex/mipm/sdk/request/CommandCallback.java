/*
 * Turns a finished HTTP request into a CommandResult and hands it to the subclass's onResult. A
 * successful response body is parsed by SdkApi.parseCommands. A failed one becomes a result
 * carrying the status code, with the library's description as the error text, or a fixed
 * server-error text when that description is null or empty. The raw HttpResult is attached in both
 * cases.
 */
package com.galnovex.mipm.sdk.request;

import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.RequestCallback;
import com.galnovex.mipm.sdk.common.AppInfo;

/**
 * 命令回调
 */
public abstract class CommandCallback extends RequestCallback {

    private final boolean async;

    public CommandCallback(boolean async) {
        this.async = async;
    }

    public abstract void onResult(CommandResult commandResult);

    @Override
    public final void onFinish(HttpResult result) {
        //不管请求成功与否,尽量在外层解析结果,保证上层拿到有语义的结果
        CommandResult commandResult;
        if (result.success()) {
            commandResult = SdkApi.parseCommands(result.data);
        } else {
            commandResult = new CommandResult(result.statusCode);
            String errDesc = result.getDes();
            if (errDesc == null || errDesc.length() == 0) {
                errDesc = "服务器错误";
            }
            commandResult.setErrorDesc(errDesc);
        }
        commandResult.setResponse(result);
        // Without async, onResult runs on the thread that called onFinish; otherwise it goes
        // through AppInfo.postRunnable.
        if (!async) {
            onResult(commandResult);
        } else {
            // Copied into a final local so the anonymous Runnable can capture it.
            final CommandResult finalResult = commandResult;
            AppInfo.postRunnable(new Runnable() {
                @Override
                public void run() {
                    onResult(finalResult);
                }
            });
        }
    }
}
