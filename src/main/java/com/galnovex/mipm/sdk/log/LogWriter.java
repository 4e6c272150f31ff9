/*
 * Writes log records as formatted lines into a file under a given directory and reads them back. A
 * write either runs on the caller's thread or is queued as a WriteAction on a shared
 * ActionExecutor, which also runs ReadAction. Both paths open the file lazily through prepareFile.
 * println does nothing unless SettingsStore reports debug enabled.
 */
package com.galnovex.mipm.sdk.log;

import com.galnovex.mipm.sdk.common.AppInfo;
import com.galnovex.mipm.sdk.common.MipmLog;
import com.galnovex.mipm.sdk.common.SettingsStore;
import com.galnovex.mipm.sdk.common.action.ActionExecutor;
import com.galnovex.mipm.sdk.entitys.LogInfo;
import com.galnovex.mipm.sdk.log.file.FileOps;
import com.galnovex.mipm.sdk.log.format.LogFormatter;

import java.io.File;

/**
 * LogWriter / 日志写/读 助手
 */

public class LogWriter {

    private final String logDir;
    /**
     * Created in the constructor but started only by getDispatcher, so nothing runs until a record
     * is queued or a read is requested.
     */
    private volatile ActionExecutor dispatcher;
    private FileOps fileOps;
    /**
     * Counts println calls that pass the debug check. It includes queued writes that WriteAction
     * later drops as duplicates, and resetCount sets it back to zero.
     */
    private int writeCount;

    public LogWriter(String dir) {
        logDir = dir;
        dispatcher = new ActionExecutor();
        fileOps = new FileOps();
    }

    /**
     * Opens the log file on first use and creates the log directory if needed. It returns false
     * when opening fails. FileOps is then left closed, so the next call tries again. Synchronized,
     * since sync writes call it on their own threads.
     */
    private final synchronized boolean prepareFile() {
        if (!fileOps.isOpen()) {
            String fileName = AppInfo.getLogFileName();
            File parent = new File(logDir);
            if (!parent.exists()) {
                parent.mkdirs();
            }
            File file = new File(parent, fileName);

            boolean success = fileOps.open(file);
            if (!success) {
                return false;
            }
        }
        return true;
    }

    public final void clearQueue() {
        dispatcher.clear();
    }

    /**
     * 读取
     * 
     * @param delAfterRead 读取完成后是否清空文件内容
     */
    public final void readLines(final LineConsumer consumer, boolean delAfterRead) {
        // A null consumer returns before the file is opened or anything is queued.
        if (consumer == null) {
            return;
        }
        if (!prepareFile()) {
            MipmLog.error("FileHelper readLine > mmap file do not opened!");
            return;
        }
        // The read is queued on the dispatcher instead of run here. Its callbacks reach the
        // consumer through ReadAction, which parses each line into a LogInfo.
        getDispatcher().submit(new ReadAction(fileOps, consumer, delAfterRead));
    }

    /**
     * Package-private so WriteAction can call it. Formatting or write errors are logged and
     * swallowed, so a bad record never reaches the caller.
     */
    final void doPrintln(LogInfo logInfo) {
        if (!prepareFile()) {
            MipmLog.error("FileHelper doPrintln > mmap file do not opened!");
            return;
        }
        try {
            String line = LogFormatter.format(logInfo);
            fileOps.writeLine(line);
        } catch (Exception e) {
            MipmLog.error("FileHelper doPrintln err > ", e);
        }
    }

    public final void println(LogInfo logInfo, boolean async) {
        if (!SettingsStore.getInstance().isDebugEnabled()) {
            return;
        }
        writeCount++;
        // Async writes go through WriteAction, which skips a record whose dataID equals the last
        // one it wrote. Sync writes skip that check.
        if (async) {
            getDispatcher().submit(new WriteAction(logInfo, this));
        } else {
            doPrintln(logInfo);
        }
    }

    public final int getWriteCount() {
        return writeCount;
    }

    public final void resetCount() {
        writeCount = 0;
    }

    public final ActionExecutor getDispatcher() {
        // Starts the executor on first use, or again if it is not running. clearQueue alone never
        // starts it.
        if (!dispatcher.isRunning()) {
            dispatcher.start();
        }
        return dispatcher;
    }
}
