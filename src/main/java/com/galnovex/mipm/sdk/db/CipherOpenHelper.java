/*
 * Opens the encrypted log database and creates the mipmlogs table and its created index on first
 * use.
 */
package com.galnovex.mipm.sdk.db;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Opens the encrypted log database file at path.
 */
final class CipherOpenHelper extends SQLiteOpenHelper {

    CipherOpenHelper(Context context, String path) {
        super(context, path, null, 1);
        // The native libraries are loaded here, before any database is opened, since the helper
        // only opens its file when a database is first asked for.
        SQLiteDatabase.loadLibs(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SqlBuilder.CREATE_TABLE);
        db.execSQL(SqlBuilder.CREATE_INDEX);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
