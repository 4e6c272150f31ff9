/*
 * Turns progress updates into one end-of-upload call, and ignores statuses that are not yet
 * finished.
 */
package com.galnovex.mipm.sdk;

import com.galnovex.mipm.sdk.export.ProgressListener;
import com.galnovex.mipm.sdk.export.ProgressStatus;

/**
 * Hears only how an upload ends: success is stage 3.
 */
public abstract class SyncDataListener implements ProgressListener {

    public abstract void onFinish(boolean success, String message);

    @Override
    public void onStatusChanged(ProgressStatus status) {
        if (status.finished) {
            // A finished status at any other stage, say 2, reports failure along with its message.
            onFinish(status.stage == 3, status.message);
        }
    }
}
