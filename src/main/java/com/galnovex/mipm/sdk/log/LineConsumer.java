/*
 * Callback that gets the log file's entries parsed back one by one, bracketed by start and finish
 * calls.
 */
package com.galnovex.mipm.sdk.log;

import com.galnovex.mipm.sdk.entitys.LogInfo;

/**
 * Receives the entries of the log file, parsed back, on the writer's dispatcher thread.
 */
public interface LineConsumer {

    void onStart();

    void onLine(LogInfo logInfo);

    /**
     * count is the number of raw lines read.
     */
    void onFinish(int count);
}
