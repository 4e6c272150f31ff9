/*
 * Owns a LogWriter rooted at the app's log directory and an ActionExecutor, and answers SQL
 * queries against the log database. Each query first drains the log file into the database. It
 * does this by handing a line consumer to the writer and blocking until the consumer reports the
 * end, so the query sees the entries written before it. The database is reached through its
 * process-wide instance, built from the stored application context.
 */
package com.galnovex.mipm.sdk;

import android.content.Context;

import com.galnovex.mipm.sdk.common.AppInfo;
import com.galnovex.mipm.sdk.common.MipmLog;
import com.galnovex.mipm.sdk.common.action.ActionExecutor;
import com.galnovex.mipm.sdk.db.LogDatabase;
import com.galnovex.mipm.sdk.db.QueryResult;
import com.galnovex.mipm.sdk.entitys.LogInfo;
import com.galnovex.mipm.sdk.log.LineConsumer;
import com.galnovex.mipm.sdk.log.LogWriter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Joins the log file and the database. Entries are written to the file by the LogWriter; each
 * query first moves the file's entries into the database, then runs. Queries run on this adapter's
 * executor, separate from the writer's.
 */
public final class LogAdapter {

    private final Context context;
    private final LogWriter writer;
    private final ActionExecutor executor = new ActionExecutor();
    private final AtomicInteger queryIds = new AtomicInteger();

    LogAdapter(Context context) {
        // Only the application context is kept, so an Activity passed in is not retained by the
        // adapter.
        this.context = context.getApplicationContext();
        this.writer = new LogWriter(AppInfo.getLogDirPath(context));
        executor.start();
    }

    public LogWriter getWriter() {
        return writer;
    }

    public ActionExecutor getExecutor() {
        return executor;
    }

    /**
     * Ids start at 1 and grow by one per call; after Integer.MAX_VALUE the counter wraps to
     * Integer.MIN_VALUE.
     */
    public int newQueryId() {
        return queryIds.incrementAndGet();
    }

    /**
     * Never null: a cancelled query, or one that fails, answers an empty result.
     */
    public QueryResult query(String sql, boolean cancelled) {
        if (cancelled) {
            return QueryResult.empty();
        }
        // This blocks the calling thread for up to 10 seconds while the consumer runs on the
        // writer's dispatcher, so it must not be called from that dispatcher, where the wait could
        // only end by timeout.
        moveFileToDatabase();
        QueryResult result = LogDatabase.getInstance(context).queryAll(sql);
        return result != null ? result : QueryResult.empty();
    }

    /**
     * Reads the log file on the writer's dispatcher (after the writes queued before it) into one
     * transaction, empties the file, and waits for that to end.
     */
    private void moveFileToDatabase() {
        final LogDatabase db = LogDatabase.getInstance(context);
        final CountDownLatch done = new CountDownLatch(1);
        writer.readLines(new LineConsumer() {
            @Override
            public void onStart() {
                db.beginTransaction();
            }

            @Override
            public void onLine(LogInfo logInfo) {
                db.insertInfo(logInfo);
            }

            @Override
            public void onFinish(int count) {
                db.endTransaction();
                done.countDown();
            }
        }, true);
        try {
            // After a timeout the query still runs, and it may not see entries that have not yet
            // been moved.
            if (!done.await(10, TimeUnit.SECONDS)) {
                MipmLog.error("LogAdapter > log file not moved in time");
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller; the query then goes ahead without
            // waiting for the move to finish.
            Thread.currentThread().interrupt();
        }
    }
}
