/*
 * Queued write that forwards one record to LogWriter.doPrintln unless its dataID equals that of
 * the last record any WriteAction wrote.
 */
package com.galnovex.mipm.sdk.log;

import com.galnovex.mipm.sdk.common.action.Action;
import com.galnovex.mipm.sdk.entitys.LogInfo;

final class WriteAction extends Action {

    private final LogInfo logInfo;
    private final LogWriter writer;
    /**
     * Static, so the comparison spans all writers, and only back-to-back duplicates are dropped.
     * For example, IDs 5, 5, 7, 5 write 5, 7, 5.
     */
    private static long lastDataId;

    WriteAction(LogInfo logInfo, LogWriter writer) {
        this.logInfo = logInfo;
        this.writer = writer;
    }

    @Override
    public void execute() {
        long dataID = logInfo.dataID();
        if (lastDataId == dataID) {
            return;
        }
        lastDataId = dataID;
        writer.doPrintln(logInfo);
    }

    @Override
    public String toString() {
        return "WriteAction[" + id + "]";
    }
}
