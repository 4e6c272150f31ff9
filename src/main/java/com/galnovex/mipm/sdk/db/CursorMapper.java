/*
 * Turns the rows of a mipmlogs query into LogEntity objects collected in a QueryResult, closing
 * the cursor in every case.
 */
package com.galnovex.mipm.sdk.db;

import android.database.Cursor;

import com.galnovex.mipm.sdk.entitys.LogEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads mipmlogs rows into a QueryResult and closes the cursor.
 */
final class CursorMapper {

    /**
     * A null cursor gives an empty result. The content column is read unless filterMessage is
     * true.
     */
    static QueryResult map(Cursor cursor, boolean filterMessage) {
        if (cursor == null) {
            return QueryResult.empty();
        }
        List<LogEntity> rows = new ArrayList<LogEntity>();
        try {
            // Column indexes are looked up once by name, so the order of the query's columns does
            // not matter.
            int type = cursor.getColumnIndex("type");
            int tag = cursor.getColumnIndex("tag");
            int level = cursor.getColumnIndex("level");
            int sourceId = cursor.getColumnIndex("sourceId");
            int appInfo = cursor.getColumnIndex("appInfo");
            int created = cursor.getColumnIndex("created");
            int content = cursor.getColumnIndex("content");
            // Rows keep the cursor's order; the SqlBuilder queries give them oldest first.
            while (cursor.moveToNext()) {
                LogEntity e = new LogEntity();
                e.type = cursor.getString(type);
                e.tag = cursor.getString(tag);
                e.level = cursor.getInt(level);
                e.sourceId = cursor.getString(sourceId);
                e.appInfo = cursor.getString(appInfo);
                e.created = cursor.getLong(created);
                // When the message is filtered, content stays null, which keeps large texts out of
                // memory.
                if (!filterMessage) {
                    e.content = cursor.getString(content);
                }
                rows.add(e);
            }
        } finally {
            // The cursor is closed in finally, even if reading a row throws.
            cursor.close();
        }
        return new QueryResult(rows);
    }
}
