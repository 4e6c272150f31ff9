/*
 * Runs one SQL query on the adapter's executor and delivers the result to a QueryCallback. The
 * adapter is taken from LogCat when the action is constructed. execute then assigns a new query id
 * and runs the SQL, using an empty result when the SQL is null. Finally it calls the callback,
 * either directly or through ActionExecutor.post, depending on the callback's mainThread flag.
 */
package com.galnovex.mipm.sdk.db;

import com.galnovex.mipm.sdk.LogAdapter;
import com.galnovex.mipm.sdk.LogCat;
import com.galnovex.mipm.sdk.common.action.Action;
import com.galnovex.mipm.sdk.common.action.ActionExecutor;

final class QueryAction extends Action {
    private final LogAdapter adapter;
    private final QueryCallback callback;
    private final String sql;

    QueryAction(String sql, QueryCallback callback) {
        this.sql = sql;
        this.callback = callback;
        this.adapter = LogCat.getAdapter();
    }

    @Override
    public void execute() {
        QueryResult result;
        // The cancel flag is read once, before the query, and passed to the adapter; cancelling
        // later does not affect this run.
        boolean cancelled = this.callback.isCancelled();
        int qid = this.adapter.newQueryId();
        if (this.sql != null) {
            result = this.adapter.query(this.sql, cancelled);
        } else {
            result = QueryResult.empty();
        }
        // The id is set just before delivery. When isMainThread is true, onResult runs directly on
        // the current executor thread; otherwise it is posted through ActionExecutor.
        this.callback.setId(qid);
        if (this.callback.isMainThread()) {
            this.callback.onResult(result);
            return;
        }
        ActionExecutor.post(new Runnable() {
            @Override
            public void run() {
                QueryAction.this.callback.onResult(result);
            }
        });
    }

    final void submit() {
        this.adapter.getExecutor().enqueue(this);
    }

    @Override
    public String toString() {
        return "QueryAction[" + this.id + "]";
    }
}
