/*
 * Receives asynchronous log query results. It carries a cancel flag that QueryAction reads before
 * the query runs, a delivery flag fixed at construction, and an id that QueryAction assigns before
 * calling onResult.
 */
package com.galnovex.mipm.sdk.db;

public abstract class QueryCallback {
    private int id;
    private boolean cancelled;
    private boolean mainThread;

    public abstract void onResult(QueryResult queryResult);

    public QueryCallback(boolean mainThread) {
        this.mainThread = mainThread;
    }

    /**
     * QueryAction sets this to the adapter's new query id right before it delivers the result.
     */
    public final void setId(int id) {
        this.id = id;
    }

    public final void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public final boolean isCancelled() {
        return this.cancelled;
    }

    public final int getId() {
        return this.id;
    }

    public final boolean isMainThread() {
        return this.mainThread;
    }
}
