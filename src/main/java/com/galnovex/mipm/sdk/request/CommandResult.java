/*
 * Holds the outcome of one command fetch: the business code, an error text, the command strings
 * from the response's data array, and the raw body or response used by toString. Setters are
 * package-private, so within this code only SdkApi and CommandCallback fill it in. Callers read
 * the primary and secondary commands, the code and the success flag.
 */
package com.galnovex.mipm.sdk.request;

import com.uzmap.pkg.uzkit.request.HttpResult;
import com.galnovex.mipm.sdk.common.LocaleStrings;

import java.util.ArrayList;

/**
 * 命令结果
 */
public class CommandResult {

    /**
     * Shared fallback handed out when SdkConfig has no entries; its code stays -1, so isSuccess is
     * false, and its error text comes from LocaleStrings.
     */
    public static CommandResult DEFAULT;

    static {
        DEFAULT = new CommandResult();
        DEFAULT.setErrorDesc(LocaleStrings.userInfoEmptyText);
    }

    private boolean hasData = false;
    private int code = -1;
    private String errorDesc;
    private ArrayList<String> commands;

    private HttpResult response;
    private Object data;


    CommandResult() {
        this(-1);
    }

    CommandResult(int code) {
        this.code = code;
        commands = new ArrayList<String>();
    }

    final void setResponse(HttpResult response) {
        this.response = response;
    }

    final void setData(Object data) {
        this.data = data;
    }

    final void addCommand(String command) {
        commands.add(command);
    }

    final void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    final void setErrorDesc(String desc) {
        this.errorDesc = desc;
    }

    /**
     * 主操作命令,取命令列表中最后一个"1"或"2" [注:每次取值都会遍历全部命令]
     */
    public final String getPrimaryCommand() {
        // Later matches overwrite earlier ones, so commands ["1","3","2"] give "2"; the result is
        // null when no entry is "1" or "2".
        String command = null;
        for (String s : commands) {
            if (s.equals("1") || s.equals("2")) {
                command = s;
            }
        }
        return command;
    }

    /**
     * 次操作命令,取命令列表中最后一个"3"或"4" [注:每次取值都会遍历全部命令]
     */
    public final String getSecondaryCommand() {
        String command = null;
        for (String s : commands) {
            if (s.equals("3") || s.equals("4")) {
                command = s;
            }
        }
        return command;
    }

    /**
     * 错误描述
     */
    public final String getErrorDesc() {
        return errorDesc;
    }

    /**
     * 错误代码,200表示成功,否则表示请求失败(包括业务错误)
     */
    public final int getCode() {
        return code;
    }

    /**
     * 是否成功,为true时请求成功(业务成功)
     */
    public final boolean isSuccess() {
        return code == 200;
    }

    @Override
    public String toString() {
        String desc;
        // Prefers the raw body text set by parseCommands, then the HttpResult attached by
        // CommandCallback, then Object's default.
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
