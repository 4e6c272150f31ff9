/*
 * Opens the plain, unencrypted log database and creates the same table and index as the encrypted
 * one on first use.
 */
package com.galnovex.mipm.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the plain log database file at path.
 */
final class SqliteOpenHelperImpl extends SQLiteOpenHelper {

    SqliteOpenHelperImpl(Context context, String path) {
        super(context, path, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Shares its schema with CipherOpenHelper through SqlBuilder, so both kinds of file hold
        // the same table.
        db.execSQL(SqlBuilder.CREATE_TABLE);
        db.execSQL(SqlBuilder.CREATE_INDEX);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
