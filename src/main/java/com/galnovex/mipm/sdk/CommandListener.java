/*
 * Declares one callback for a command the SDK has carried out, given as a type and a state.
 */
package com.galnovex.mipm.sdk;

/**
 * Told about server commands the SDK carried out; type 1 is WebView debugging, with its new state.
 */
public interface CommandListener {

    void onCommand(int type, boolean enabled);
}
