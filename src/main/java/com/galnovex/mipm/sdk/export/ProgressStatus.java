/*
 * A plain data holder that a tracker fills in and hands to listeners; its fields are written
 * directly.
 */
package com.galnovex.mipm.sdk.export;

/**
 * The last status a ProgressTracker reported. stage: 1 working, 2 uploading, 3 success, 4 failure,
 * 5 no data or upload refused; finished marks the last report of a run.
 */
public class ProgressStatus {

    public int stage;
    public int count;
    public long size;
    public int extra;
    /** 0 to 100 */
    public double progress;
    public String message;
    public boolean finished;
}
