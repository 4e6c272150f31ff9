/*
 * Builds the SQL that creates the mipmlogs table and that selects its rows by page, time range,
 * level, age or tag. The queries that pick the newest rows sort newest first in an inner query
 * with LIMIT and OFFSET, then sort that slice oldest first. Ties on created are broken by _id, so
 * rows stored in the same millisecond keep their insertion order.
 */
package com.galnovex.mipm.sdk.db;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.galnovex.mipm.sdk.common.AppInfo;
import com.galnovex.mipm.sdk.common.Clock;

/**
 * The SQL of the log queries. Every query answers its rows oldest first; the ones that pick the
 * newest rows do so in an inner query. Every value goes in through sqlEscapeString.
 */
final class SqlBuilder {

    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS mipmlogs ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, tag TEXT, level INTEGER, "
            + "sourceId TEXT, appInfo TEXT, created INTEGER, content TEXT)";
    static final String CREATE_INDEX = "CREATE INDEX IF NOT EXISTS mipmlogs_created ON mipmlogs (created)";

    private static final String OLDEST_FIRST = " ORDER BY created ASC, _id ASC";
    private static final String NEWEST_FIRST = " ORDER BY created DESC, _id DESC";

    /**
     * The newest rows that match where, skipping offset of them, oldest first. A limit of 0 or
     * less takes them all.
     */
    private static String newest(String where, int limit, int offset) {
        // For example, page(2, 50) gives LIMIT '50' OFFSET '100' in the inner query: the 101st to
        // 150th newest rows, then sorted oldest first. A LIMIT of -1 puts no upper bound on the
        // rows in SQLite.
        String inner = "SELECT * FROM mipmlogs" + (where.isEmpty() ? "" : " WHERE " + where) + NEWEST_FIRST
                + " LIMIT " + value(limit > 0 ? limit : -1) + " OFFSET " + value(Math.max(0, offset));
        return "SELECT * FROM (" + inner + ")" + OLDEST_FIRST;
    }

    /**
     * levels is a run of level letters, e.g. "WE" for warnings and errors; null or empty matches
     * every level.
     */
    private static String levelFilter(String levels) {
        if (TextUtils.isEmpty(levels)) {
            return "";
        }
        // For example, "WE" gives level IN (x, y), where each value is the escaped code
        // AppInfo.levelCode returns for that letter.
        StringBuilder sb = new StringBuilder("level IN (");
        for (int i = 0; i < levels.length(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(value(AppInfo.levelCode(String.valueOf(levels.charAt(i)))));
        }
        return sb.append(')').toString();
    }

    private static String value(Object value) {
        // Every value is turned into a string and quoted and escaped, so none is pasted into the
        // SQL unquoted.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Joins two conditions, dropping an empty one, so that optional filters never leave a dangling
     * AND.
     */
    private static String and(String a, String b) {
        if (a.isEmpty()) {
            return b;
        }
        return b.isEmpty() ? a : a + " AND " + b;
    }

    /** Page 0 is the newest pageSize rows, page 1 the ones before them, and so on. */
    static String page(int page, int pageSize) {
        return newest("", pageSize, page * pageSize);
    }

    /** Both bounds are included. */
    static String timeRange(long startTime, long endTime) {
        // No limit is applied, so the whole range is returned.
        return "SELECT * FROM mipmlogs WHERE created >= " + value(startTime) + " AND created <= " + value(endTime)
                + OLDEST_FIRST;
    }

    /** The newest limit rows of the given levels from the last dayCount days. */
    static String filtered(String levels, int dayCount, int limit) {
        String where = levelFilter(levels);
        // A dayCount of 0 or less leaves out the time bound.
        if (dayCount > 0) {
            where = and(where, "created >= " + value(Clock.daysAgo(-dayCount)));
        }
        return newest(where, limit, 0);
    }

    /** Pages of one tag's rows, as page does. */
    static String tagged(String tag, int page, int pageSize) {
        // The tag is escaped like every other value, so a tag holding quotes cannot break out of
        // the string.
        return newest("tag = " + value(tag), pageSize, page * pageSize);
    }

    /**
     * Skips offset of the newest rows of the given levels and takes the next count of them; a
     * count of 0 or less takes the rest.
     */
    static String latest(String levels, int count, int offset) {
        return newest(levelFilter(levels), count, offset);
    }
}
