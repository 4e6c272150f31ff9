/*
 * Stores log rows in an encrypted SQLCipher database instead of the platform SQLite one,
 * overriding each public data method of LogDatabase. The helper and the database are created
 * lazily on first use through getDatabase. Each operation returns a sentinel (-1, 0 or null) when
 * the database could not be opened or the call fails. Query methods build SQL through SqlBuilder
 * and either run it at once and return the result, or, when given a callback, queue a QueryAction
 * and return null.
 */
package com.galnovex.mipm.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galnovex.mipm.sdk.common.AppInfo;
import com.galnovex.mipm.sdk.common.Clock;
import com.galnovex.mipm.sdk.common.MipmLog;
import com.galnovex.mipm.sdk.entitys.LogEntity;
import com.galnovex.mipm.sdk.entitys.LogInfo;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class CipherLogDatabase extends LogDatabase {
    /**
     * Both fields stay null until first use and are reset to null by close, so the next call
     * reopens them.
     */
    private SQLiteDatabase cipherDatabase;
    private SQLiteOpenHelper cipherHelper;

    protected CipherLogDatabase(Context context) {
        super(context);
    }

    @Override
    protected void ensureOpenHelper() {
        if (this.cipherHelper == null) {
            // Passes true so getLogFilePath asks AppInfo for the cipher variant of the database
            // file name.
            this.cipherHelper = new CipherOpenHelper(this.context, getLogFilePath(true));
        }
    }

    private SQLiteDatabase getDatabase() {
        try {
            ensureOpenHelper();
            if (this.cipherDatabase == null) {
                // The database password is derived from the package name
                String password = this.context.getPackageName() + "." + "mipm";
                // Opened once and reused afterwards; if opening throws, the field stays null.
                this.cipherDatabase = this.cipherHelper.getWritableDatabase(password);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MipmLog.error("DBHelperCipher getDatabase err > ", e);
        }
        // Returns null after a failure, and every caller checks for null before using it.
        return this.cipherDatabase;
    }

    @Override
    public int deleteOlderThan(int days) {
        // A zero or negative day count falls back to 8 days.
        if (days <= 0) {
            days = 8;
        }
        return deleteBefore(Clock.daysAgo(-days));
    }

    @Override
    public int deleteBefore(long timestamp) {
        // The timestamp is inlined into the WHERE clause, so 1000 gives "created<=1000" and
        // removes rows at or before it.
        return deleteRows("created<=" + timestamp, null);
    }

    @Override
    public int deleteRows(String where, String[] args) {
        // -1 is returned both when the database is unavailable and when delete throws, so callers
        // cannot tell the two apart.
        if (getDatabase() == null) {
            return -1;
        }
        try {
            return getDatabase().delete("mipmlogs", where, args);
        } catch (Exception e) {
            e.printStackTrace();
            MipmLog.error("DBHelperCipher rawDelete err > ", e);
            return -1;
        }
    }

    @Override
    public long insertEntity(LogEntity entry) {
        if (getDatabase() == null) {
            return -1;
        }
        ContentValues contentValues = LogEntityConverter.toContentValues(entry);
        try {
            // insertOrThrow raises on errors instead of returning -1 quietly; the catch logs the
            // error and then returns -1.
            return getDatabase().insertOrThrow("mipmlogs", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
            MipmLog.error("DBHelperCipher insert err > ", e);
            return -1;
        }
    }

    @Override
    public long insertInfo(LogInfo logInfo) {
        return insertEntity(new LogEntity(logInfo));
    }

    @Override
    public Cursor rawQuery(String sql) {
        if (getDatabase() == null) {
            return null;
        }
        try {
            // No selection arguments are bound, so the SQL must be complete as given.
            return getDatabase().rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
            MipmLog.error("DBHelperCipher rawQuery err > ", e);
            return null;
        }
    }

    @Override
    public QueryResult queryRecent(int maxLevel, int dayCount, int limit, QueryCallback callback) {
        // Converts the numeric level into AppInfo's level-name string and passes it on as the
        // levels filter.
        String levels = AppInfo.levelName(maxLevel);
        return queryFiltered(levels, dayCount, limit, callback);
    }

    @Override
    public QueryResult queryPage(int page, int pageSize, QueryCallback callback) {
        String sql = SqlBuilder.page(page, pageSize);
        if (callback != null) {
            // On the async path the query runs on the adapter's executor and the result goes to
            // the callback, so this method returns null.
            new QueryAction(sql, callback).submit();
            return null;
        }
        return queryAll(sql);
    }

    @Override
    public QueryResult queryTimeRange(long startTime, long endTime, QueryCallback callback) {
        String sql = SqlBuilder.timeRange(startTime, endTime);
        if (callback != null) {
            new QueryAction(sql, callback).submit();
            return null;
        }
        return queryAll(sql);
    }

    @Override
    public QueryResult queryFiltered(String levels, int dayCount, int limit, QueryCallback callback) {
        String sql = SqlBuilder.filtered(levels, dayCount, limit);
        if (callback != null) {
            new QueryAction(sql, callback).submit();
            return null;
        }
        return queryAll(sql);
    }

    @Override
    public QueryResult queryFile(String sql, boolean filterMessage) {
        // Reuses LogDatabase's shared cursor mapping and passes the filterMessage flag through.
        return LogDatabase.parseCursor(rawQuery(sql), filterMessage);
    }

    @Override
    public void beginTransaction() {
        if (getDatabase() == null) {
            return;
        }
        // Must be paired with endTransaction; a failure to begin is not caught here and propagates
        // to the caller.
        getDatabase().beginTransaction();
    }

    @Override
    public QueryResult queryAll(String sql) {
        return queryFile(sql, false);
    }

    @Override
    public QueryResult queryTagged(String tag, int page, int pageSize, QueryCallback callback) {
        String sql = SqlBuilder.tagged(tag, page, pageSize);
        if (callback != null) {
            new QueryAction(sql, callback).submit();
            return null;
        }
        return queryAll(sql);
    }

    @Override
    public void endTransaction() {
        if (getDatabase() == null) {
            return;
        }
        try {
            // Whatever ran since beginTransaction is committed, because no path here leads to a
            // rollback.
            getDatabase().setTransactionSuccessful();
            getDatabase().endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            MipmLog.error("DBHelperCipher endTransaction err > ", e);
        }
    }

    @Override
    public int count() {
        return countRows(null);
    }

    @Override
    public int countRows(String table) {
        if (getDatabase() == null) {
            return 0;
        }
        String tableName = table;
        // A null table name selects the default "mipmlogs" table.
        if (table == null) {
            tableName = "mipmlogs";
        }
        // queryNumEntries returns a long, which is narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(getDatabase(), tableName);
    }

    @Override
    public QueryResult queryLatest(String levels, int count, int offset, QueryCallback callback) {
        String sql = SqlBuilder.latest(levels, count, offset);
        if (callback != null) {
            new QueryAction(sql, callback).submit();
            return null;
        }
        return queryAll(sql);
    }

    @Override
    public void close() {
        // Closes the database before the helper and clears both fields, so a later call reopens
        // them through getDatabase.
        if (this.cipherDatabase != null && this.cipherDatabase.isOpen()) {
            this.cipherDatabase.close();
            this.cipherDatabase = null;
        }
        if (this.cipherHelper != null) {
            this.cipherHelper.close();
            this.cipherHelper = null;
        }
    }
}
