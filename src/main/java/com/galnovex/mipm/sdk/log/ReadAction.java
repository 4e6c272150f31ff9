/*
 * Queued action that reads the whole log file through FileOps and turns each stored line back into
 * a LogInfo with LogFormatter.parse before handing it to the consumer. Start and finish events
 * pass straight through. onFinish therefore gets the count from FileOps, which includes lines
 * skipped here as empty or unparsable.
 */
package com.galnovex.mipm.sdk.log;

import android.text.TextUtils;

import com.galnovex.mipm.sdk.common.MipmLog;
import com.galnovex.mipm.sdk.common.action.Action;
import com.galnovex.mipm.sdk.entitys.LogInfo;
import com.galnovex.mipm.sdk.log.file.FileOps;
import com.galnovex.mipm.sdk.log.file.ReadCallback;
import com.galnovex.mipm.sdk.log.format.LogFormatter;

final class ReadAction extends Action {

    private final FileOps fileOps;
    private final LineConsumer consumer;
    private final boolean clearAfterRead;

    ReadAction(FileOps fileOps, LineConsumer consumer, boolean clearAfterRead) {
        this.fileOps = fileOps;
        this.consumer = consumer;
        this.clearAfterRead = clearAfterRead;
    }

    @Override
    public void execute() {
        fileOps.readLines(new ReadCallback() {

            @Override
            public void onStart() {
                consumer.onStart();
            }

            @Override
            public void onFinish(int count) {
                consumer.onFinish(count);
            }

            @Override
            public void onLine(String line) {
                // Errors are caught per line and logged, so one malformed line does not stop the
                // rest of the read or skip onFinish.
                try {
                    if (TextUtils.isEmpty(line)) {
                        return;
                    }
                    LogInfo logInfo = LogFormatter.parse(line);
                    consumer.onLine(logInfo);
                } catch (Exception e) {
                    MipmLog.error("ReadAction onAction onLine err > ", e);
                }
            }
        }, clearAfterRead);
    }

    @Override
    public String toString() {
        return "ReadAction[" + id + "]";
    }
}
