/*
 * A query callback that can be switched on and off; switching it off marks it cancelled, so its
 * query answers an empty result.
 */
package com.galnovex.mipm.sdk.db;

/**
 * A QueryCallback that can be switched off: a disabled callback counts as cancelled, and its query
 * then answers an empty result.
 */
public abstract class SyncQueryCallback extends QueryCallback {

    public SyncQueryCallback(boolean mainThread) {
        super(mainThread);
    }

    public final void setEnabled(boolean enabled) {
        setCancelled(!enabled);
    }
}
