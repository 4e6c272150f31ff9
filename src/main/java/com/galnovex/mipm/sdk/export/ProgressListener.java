/*
 * Callback that receives each status report of an export or upload.
 */
package com.galnovex.mipm.sdk.export;

/**
 * Receives an export's or upload's status from its ProgressTracker.
 */
public interface ProgressListener {

    void onStatusChanged(ProgressStatus status);
}
