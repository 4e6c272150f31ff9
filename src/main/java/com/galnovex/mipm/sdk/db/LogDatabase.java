/*
 * Process-wide store for log rows in a "mipmlogs" table, picked once in getInstance. The
 * SQLCipher-backed subclass is used when SqlCipherSupport can build one; otherwise this plain
 * SQLite implementation is used. The open helper and writable database are created lazily by
 * getDatabase, and close releases them so the next call reopens them. Queries built by SqlBuilder
 * either run at once and are mapped to a QueryResult through CursorMapper, or are queued as a
 * QueryAction when a callback is given, in which case the method returns null.
 */
package com.galnovex.mipm.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnovex.mipm.sdk.common.AppInfo;
import com.galnovex.mipm.sdk.common.Clock;
import com.galnovex.mipm.sdk.common.MipmLog;
import com.galnovex.mipm.sdk.entitys.LogEntity;
import com.galnovex.mipm.sdk.entitys.LogInfo;

import java.io.File;

public class LogDatabase {
    /**
     * Guarded by lock; once set it stays for the life of the process, even after close.
     */
    private static LogDatabase instance;
    private static Object lock = new Object();
    protected Context context;
    protected String logDirPath;
    private SQLiteDatabase database;
    private SQLiteOpenHelper openHelper;

    public static LogDatabase getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                // Tries the encrypted variant first; null means SQLCipher is absent or its
                // construction failed, so the plain class is used instead.
                instance = SqlCipherSupport.createDatabase(context);
                if (instance == null) {
                    instance = new LogDatabase(context);
                }
            }
            return instance;
        }
    }

    protected LogDatabase(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived singleton
        // holds no shorter-lived context.
        this.context = context.getApplicationContext();
    }

    /**
     * Subclasses override this to build their own helper; this version asks for the non-cipher
     * file path.
     */
    protected void ensureOpenHelper() {
        if (this.openHelper == null) {
            this.openHelper = new SqliteOpenHelperImpl(this.context, getLogFilePath(false));
        }
    }

    private SQLiteDatabase getDatabase() {
        try {
            ensureOpenHelper();
            if (this.database == null) {
                // If opening fails the field remains null, the error is logged, and callers
                // receive null.
                this.database = this.openHelper.getWritableDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
            MipmLog.error("DBHelper getDatabase err > ", e);
        }
        return this.database;
    }

    public int deleteOlderThan(int days) {
        // Zero or negative values fall back to 8 days.
        if (days <= 0) {
            days = 8;
        }
        return deleteBefore(Clock.daysAgo(-days));
    }

    public int deleteBefore(long timestamp) {
        // The timestamp is inlined as a literal, so 1000 gives "created<=1000".
        return deleteRows("created<=" + timestamp, null);
    }

    public int deleteRows(String where, String[] args) {
        if (getDatabase() == null) {
            // -1 signals both an unopened database and a failed delete.
            return -1;
        }
        try {
            return getDatabase().delete("mipmlogs", where, args);
        } catch (Exception e) {
            e.printStackTrace();
            MipmLog.error("DBHelper rawDelete err > ", e);
            return -1;
        }
    }

    public long insertEntity(LogEntity entity) {
        if (getDatabase() == null) {
            return -1;
        }
        // The values are built before the try block, so an error during conversion is not caught
        // by this method.
        ContentValues values = LogEntityConverter.toContentValues(entity);
        try {
            return getDatabase().insertOrThrow("mipmlogs", null, values);
        } catch (Exception e) {
            e.printStackTrace();
            MipmLog.error("DBHelper insert err > ", e);
            return -1;
        }
    }

    public long insertInfo(LogInfo info) {
        return insertEntity(new LogEntity(info));
    }

    public Cursor rawQuery(String sql) {
        if (getDatabase() == null) {
            return null;
        }
        try {
            // No arguments are bound, so the SQL text must be complete as given.
            return getDatabase().rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
            MipmLog.error("DBHelper rawQuery err > ", e);
            return null;
        }
    }

    public QueryResult queryRecent(int maxLevel, int dayCount, int limit, QueryCallback callback) {
        // The numeric level becomes AppInfo's level-name string, which queryFiltered then hands to
        // SqlBuilder.
        String levels = AppInfo.levelName(maxLevel);
        return queryFiltered(levels, dayCount, limit, callback);
    }

    public QueryResult queryPage(int page, int pageSize, QueryCallback callback) {
        String sql = SqlBuilder.page(page, pageSize);
        // With a callback the query runs on the adapter's executor and the callback receives the
        // result, so this call returns null.
        if (callback != null) {
            new QueryAction(sql, callback).submit();
            return null;
        }
        return queryAll(sql);
    }

    public QueryResult queryTimeRange(long startTime, long endTime, QueryCallback callback) {
        String sql = SqlBuilder.timeRange(startTime, endTime);
        if (callback != null) {
            new QueryAction(sql, callback).submit();
            return null;
        }
        return queryAll(sql);
    }

    public QueryResult queryFiltered(String levels, int dayCount, int limit, QueryCallback callback) {
        String sql = SqlBuilder.filtered(levels, dayCount, limit);
        if (callback != null) {
            new QueryAction(sql, callback).submit();
            return null;
        }
        return queryAll(sql);
    }

    /**
     * Shared with CipherLogDatabase so that both back ends map rows the same way.
     */
    static final QueryResult parseCursor(Cursor cursor, boolean filterMessage) {
        return CursorMapper.map(cursor, filterMessage);
    }

    public QueryResult queryFile(String sql, boolean filterMessage) {
        return parseCursor(rawQuery(sql), filterMessage);
    }

    protected final String getLogFilePath(boolean cipher) {
        // Creates the log directory if it is missing and, as a side effect, records its absolute
        // path in logDirPath.
        File logDir = AppInfo.getLogDir(this.context);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        this.logDirPath = logDir.getAbsolutePath();
        // Example: directory "/data/x/logs" with file name "f.db" gives "/data/x/logs/f.db".
        return this.logDirPath + File.separatorChar + AppInfo.dbFileName(cipher);
    }

    public void beginTransaction() {
        if (getDatabase() == null) {
            return;
        }
        // Pair this call with endTransaction; an exception from beginTransaction is not caught
        // here.
        getDatabase().beginTransaction();
    }

    public QueryResult queryAll(String sql) {
        return queryFile(sql, false);
    }

    public QueryResult queryTagged(String tag, int page, int pageSize, QueryCallback callback) {
        String sql = SqlBuilder.tagged(tag, page, pageSize);
        if (callback != null) {
            new QueryAction(sql, callback).submit();
            return null;
        }
        return queryAll(sql);
    }

    public void endTransaction() {
        // Marks the transaction successful before ending it, so a transaction opened by
        // beginTransaction always commits.
        if (getDatabase() == null) {
            return;
        }
        try {
            getDatabase().setTransactionSuccessful();
            getDatabase().endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            MipmLog.error("DBHelper endTransaction err > ", e);
        }
    }

    public int count() {
        return countRows(null);
    }

    public int countRows(String table) {
        if (getDatabase() == null) {
            return 0;
        }
        String tableName = table;
        // A null table name selects the default "mipmlogs" table.
        if (table == null) {
            tableName = "mipmlogs";
        }
        // The long count from queryNumEntries is cast to int.
        return (int) DatabaseUtils.queryNumEntries(getDatabase(), tableName);
    }

    public QueryResult queryLatest(String levels, int count, int offset, QueryCallback callback) {
        String sql = SqlBuilder.latest(levels, count, offset);
        if (callback != null) {
            new QueryAction(sql, callback).submit();
            return null;
        }
        return queryAll(sql);
    }

    public void close() {
        // The database is closed before its helper, and both fields are nulled so later calls
        // reopen them lazily.
        if (this.database != null && this.database.isOpen()) {
            this.database.close();
            this.database = null;
        }
        if (this.openHelper != null) {
            this.openHelper.close();
            this.openHelper = null;
        }
    }
}
