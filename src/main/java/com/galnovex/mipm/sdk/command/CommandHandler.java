/*
 * Turns command codes, given by callers or fetched through SdkApi, into log exports or debug
 * toggles. handleCommand normalizes its input with parseCommand and then dispatches on the
 * resulting code. requestOfflineSync throttles a fetch and delays it; a successful result is fed
 * back into handleCommand one command at a time. The registered listener and the time of the last
 * accepted sync are static and shared by every caller.
 */
package com.galnovex.mipm.sdk.command;

import com.galnovex.mipm.sdk.CommandListener;
import com.galnovex.mipm.sdk.SyncDataListener;
import com.galnovex.mipm.sdk.common.AppInfo;
import com.galnovex.mipm.sdk.common.Clock;
import com.galnovex.mipm.sdk.common.MipmLog;
import com.galnovex.mipm.sdk.common.action.ActionExecutor;
import com.galnovex.mipm.sdk.request.CommandCallback;
import com.galnovex.mipm.sdk.request.CommandResult;
import com.galnovex.mipm.sdk.request.SdkApi;
import com.galnovex.mipm.sdk.export.LogExporter;
import com.galnovex.mipm.sdk.export.ProgressTracker;
import com.galnovex.mipm.sdk.web.WebDebugHelper;

import java.util.Map;

public final class CommandHandler {

    private static CommandListener listener = null;

    private static long lastSyncTime = 0;

    public static void requestOfflineSync() {
        long now = Clock.now();
        // Drops calls made within 5000 of the last accepted one, in Clock.now units; a dropped
        // call does not move the window. Example: after a call accepted at 10000, a call at 13000
        // is dropped and one at 15000 goes through.
        if (now - lastSyncTime < 5000) {
            return;
        }
        ActionExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                syncOfflineMsg();
            }
        }, 1000);
        lastSyncTime = now;
    }

    public static void setCommandListener(CommandListener listener) {
        CommandHandler.listener = listener;
    }

    /**
     * Runs later on the ActionExecutor and reads the listener only then. A listener set after this
     * call still gets event code 1 with the flag, before the web debug setting changes.
     */
    private static void setDebug(final boolean enabled) {
        ActionExecutor.post(new Runnable() {
            @Override
            public void run() {
                MipmLog.info("CMD setDebug in >> " + enabled);
                if (listener != null) {
                    listener.onCommand(1, enabled);
                }
                WebDebugHelper.setDebugEnabled(AppInfo.getContext(), enabled, true);
                MipmLog.info("CMD setDebug end >> ");
            }
        });
    }


    /**
     * Returns true only for codes 1 to 4, which means the code was recognized, not that the action
     * succeeded. Null, unparsed or unknown input returns false.
     */
    public static boolean handleCommand(Object cmdObj) {
        String cmd = parseCommand(cmdObj);
        if (cmd == null) {
            return false;
        }
        switch (cmd) {
            case "1":
                syncLastHour();
                return true;
            case "2":
                syncLastDay();
                return true;
            case "3":
                setDebug(true);
                return true;
            case "4":
                setDebug(false);
                return true;
        }
        return false;
    }

    /**
     * A Map supplies its "command" entry, and other objects use toString. Strings shorter than two
     * characters pass through unchanged, so "3" gives "3" and "" gives "", which no case matches.
     * Longer strings must carry the 13-character prefix: "MIPM:COMMAND:3" gives "3", while "13"
     * gives null.
     */
    private static String parseCommand(Object obj) {
        if (obj == null)
            return null;
        if (obj instanceof Map) {
            Object cmd = ((Map) obj).get("command");
            return cmd != null ? cmd.toString() : null;
        }
        String cmd = obj.toString();
        if (cmd.length() < 2) {
            return cmd;
        }
        if (cmd.startsWith("MIPM:COMMAND:")) {
            return cmd.substring(13);
        }
        return null;
    }

    private static void syncLastHour() {
        MipmLog.info("CMD syncLastHour in >> ");
        SyncDataListener callback = new SyncDataListener() {
            @Override
            public void onFinish(boolean success, String msg) {
                MipmLog.info("CMD syncLastHour end >> " + success + ", " + msg);
            }
        };
        LogExporter.exportRecent(new ProgressTracker(callback));
    }

    private static void syncLastDay() {
        MipmLog.info("CMD syncLastDay in >> ");
        SyncDataListener callback = new SyncDataListener() {
            @Override
            public void onFinish(boolean success, String msg) {
                MipmLog.info("CMD syncLastDay end >> " + success + ", " + msg);
            }
        };
        LogExporter.exportDefault(new ProgressTracker(callback));
    }

    private static void syncOfflineMsg() {
        CommandCallback callback = new CommandCallback(false) {
            @Override
            public void onResult(CommandResult rst) {
                if (rst.isSuccess()) {
                    MipmLog.info("CMD offlineMsg end: " + rst.toString());
                    String primary = rst.getPrimaryCommand();
                    if (primary != null) {
                        // Fetched commands go through the same parsing, so they must be single
                        // characters or carry the prefix. The primary command runs before the
                        // secondary one.
                        handleCommand(primary);
                    }
                    String secondary = rst.getSecondaryCommand();
                    if (secondary != null) {
                        handleCommand(secondary);
                    }
                } else {
                    MipmLog.error("CMD offlineMsg err: " + rst.getCode() + ", " + rst.getErrorDesc());
                }
            }

        };
        SdkApi.fetchCommands(callback, false);
    }

}
