/*
 * Callback contract for a line-by-line file read: one start, each decoded line, then the line
 * count.
 */
package com.galnovex.mipm.sdk.log.file;

/**
 * Receives the decoded lines of a file read by FileOps.
 */
public interface ReadCallback {

    void onStart();

    void onLine(String line);

    void onFinish(int count);
}
