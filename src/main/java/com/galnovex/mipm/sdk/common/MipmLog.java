/*
 * Writes log messages to Android logcat right away and also to a plain-text file in the app's log
 * directory through a queued action. Each call builds a LogAction and hands it to
 * LogCat.insertAction; when that action executes, it appends one timestamped line. Once the file
 * reaches the size cap it is emptied before the append, so it holds at most about one cap's worth
 * of recent lines.
 */
package com.galnovex.mipm.sdk.common;

import android.util.Log;

import com.galnovex.mipm.sdk.LogCat;
import com.galnovex.mipm.sdk.common.action.Action;

import java.io.File;

public class MipmLog {
    private static final String TAG = "mipm";
    /**
     * 2097152 bytes is 2 MiB (2 * 1024 * 1024).
     */
    private static final long MAX_LOG_FILE_SIZE = 2097152L;

    public static final void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
        // Logcat output is immediate, while the file write happens whenever the queued action
        // runs.
        enqueueLog(priority, tag, message);
    }

    public static final void debug(String message) {
        debug(TAG, message);
    }

    public static final void debug(String tag, String message) {
        Log.d(tag, message);
        enqueueLog(Log.DEBUG, tag, message);
    }

    public static final void info(String message) {
        info(TAG, message);
    }

    public static final void info(String tag, String message) {
        Log.i(tag, message);
        enqueueLog(Log.INFO, tag, message);
    }

    public static final void error(String message) {
        error(TAG, message);
    }

    public static final void error(String message, Throwable error) {
        // Appends the throwable's toString rather than its stack trace, so only the exception type
        // and message reach the log.
        error(TAG, message + " " + error.toString());
    }

    public static final void error(String tag, String message) {
        Log.e(tag, message);
        enqueueLog(Log.ERROR, tag, message);
    }

    private static void enqueueLog(int level, String tag, String message) {
        LogCat.insertAction(new LogAction(level, tag, message));
    }

    /**
     * Captures level, tag and message at call time, but the timestamp is taken when execute runs,
     * not when the log call was made.
     */
    private static class LogAction extends Action {
        private final int level;
        private final String tag;
        private final String message;

        private LogAction(int level, String tag, String message) {
            this.level = level;
            this.tag = tag;
            this.message = message;
        }

        @Override
        public void execute() {
            try {
                String formatTime = DateFormatter.format(Clock.now());
                File logFile = getLogFile();
                // Example line: "<time> <levelName>/mipm some text" followed by a newline.
                String line = formatTime + " " + AppInfo.levelName(level) + "/" + tag
                        + " " + message + "\n";
                // Truncate the log file once it reaches the size limit
                if (logFile.exists() && logFile.length() >= MipmLog.MAX_LOG_FILE_SIZE) {
                    // Writing an empty string with append set to false resets the file to zero
                    // length before the new line is appended.
                    FileUtils.writeFile(logFile, "", false);
                }
                FileUtils.writeFile(logFile, line, true);
            } catch (Exception e) {
                // Write failures are only printed, so a file error never propagates out of
                // execute.
                e.printStackTrace();
            }
        }
    }

    public static final File getLogFile() {
        String logDir = AppInfo.getLogDirPath(AppInfo.getContext());
        return new File(logDir, "mipm-log-ops.txt");
    }
}
