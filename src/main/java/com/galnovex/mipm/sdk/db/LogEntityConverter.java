/*
 * Copies a LogEntity into ContentValues keyed by the mipmlogs column names, for inserting a row.
 */
package com.galnovex.mipm.sdk.db;

import android.content.ContentValues;

import com.galnovex.mipm.sdk.entitys.LogEntity;

final class LogEntityConverter {

    static ContentValues toContentValues(LogEntity entity) {
        // _id is left out so the database assigns it.
        ContentValues values = new ContentValues();
        values.put("type", entity.type);
        values.put("tag", entity.tag);
        values.put("level", entity.level);
        values.put("sourceId", entity.sourceId);
        values.put("appInfo", entity.appInfo);
        values.put("created", entity.created);
        values.put("content", entity.content);
        return values;
    }
}
