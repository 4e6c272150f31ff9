/*
 * Declares callbacks for a general error and for a missing audio permission.
 */
package com.galnovex.cameralibrary.listener;

public interface ErrorListener {

    void onError();

    void AudioPermissionError();
}
