/*
 * Walks a QueryResult's rows in three steps: start, row count, then one call per row.
 */
package com.galnovex.mipm.sdk.db;

import com.galnovex.mipm.sdk.entitys.LogEntity;

/**
 * Walks the rows of a QueryResult, see QueryResult.forEachEntry.
 */
public interface QueryListener {

    void onStart();

    void onCount(int count);

    void onEntity(LogEntity entity);
}
