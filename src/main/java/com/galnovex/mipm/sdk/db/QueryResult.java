/*
 * Holds a query's rows, oldest first, together with entries set aside while the rows are walked.
 * The times of the first and last rows give a progress scale, and closing empties both lists.
 */
package com.galnovex.mipm.sdk.db;

import com.galnovex.mipm.sdk.entitys.LogEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a query, oldest first, and the exceptions set aside while they are walked.
 */
public final class QueryResult {

    private final List<LogEntity> rows;
    /**
     * Filled through addException; it is not counted by logCount or visited by forEachEntry.
     */
    private final List<LogEntity> exceptions = new ArrayList<LogEntity>();

    QueryResult(List<LogEntity> rows) {
        this.rows = rows;
    }

    public static QueryResult empty() {
        return new QueryResult(new ArrayList<LogEntity>());
    }

    /** The number of rows. */
    public int logCount() {
        return rows.size();
    }

    /** The rows plus the exceptions set aside: every entry an export writes. */
    public int totalCount() {
        return rows.size() + exceptions.size();
    }

    public LogEntity entityAt(int index) {
        return rows.get(index);
    }

    /** The first row's time, 0 without rows. */
    public long firstLogTime() {
        return rows.isEmpty() ? 0 : rows.get(0).created;
    }

    /** The last row's time, 0 without rows. */
    public long lastLogTime() {
        return rows.isEmpty() ? 0 : rows.get(rows.size() - 1).created;
    }

    /**
     * Where the entity's time lies between the first and the last row, 0 to 100.
     */
    public double progressOf(LogEntity entity) {
        long first = firstLogTime();
        long span = lastLogTime() - first;
        // No rows, one row, or rows that all share a time give a zero span and count as complete.
        if (span <= 0) {
            return 100;
        }
        // For example, with rows from 1000 to 3000, an entity at 2000 gives 1000 * 100 / 2000 =
        // 50; times outside that span are clamped to 0 or 100.
        return Math.max(0, Math.min(100, (entity.created - first) * 100.0 / span));
    }

    public void forEachEntry(QueryListener listener) {
        // onCount gets only the row count; exceptions set aside are not included.
        listener.onStart();
        listener.onCount(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            listener.onEntity(rows.get(i));
        }
    }

    public void addException(LogEntity entity) {
        exceptions.add(entity);
    }

    /** The exceptions added so far. */
    public List<LogEntity> entries() {
        // The live list, so later addException calls show up in it.
        return exceptions;
    }

    public void close() {
        rows.clear();
        exceptions.clear();
    }
}
