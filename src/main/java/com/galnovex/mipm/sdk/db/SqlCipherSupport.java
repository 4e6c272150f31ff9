/*
 * Decides whether the SQLCipher library is present by loading a class whose name is stored
 * Base64-encoded, and reports the SQLite or SQLCipher version string. A positive presence check is
 * cached after the first success, and the version string is cached after the first lookup. When
 * SQLCipher is present, createDatabase returns the encrypted LogDatabase subclass; otherwise it
 * returns null, which tells the caller to use plain SQLite.
 */
package com.galnovex.mipm.sdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.lang.reflect.Field;

public final class SqlCipherSupport {
    /**
     * Starts as true; the cached value is returned only once loaded is set.
     */
    private static boolean available = true;
    /**
     * Set only on success, so a failed lookup is retried on every call rather than cached.
     */
    private static boolean loaded;
    private static String versionCache;

    static final LogDatabase createDatabase(Context context) {
        if (!isSqlCipherAvailable()) {
            return null;
        }
        try {
            // A construction failure returns null, so getInstance falls back to the plain
            // database.
            return new CipherLogDatabase(context);
        } catch (Exception e) {
            return null;
        }
    }

    static final boolean isSqlCipherAvailable() {
        if (loaded) {
            return available;
        }
        try {
            // Flag 2 is Base64.NO_WRAP; if the decoded class cannot be loaded, SQLCipher is
            // treated as unavailable.
            Class.forName(new String(Base64.decode("bmV0LnNxbGNpcGhlci5kYXRhYmFzZS5TUUxpdGVEYXRhYmFzZQ==", 2)));
            loaded = true;
            available = true;
        } catch (Exception e) {
            available = false;
        }
        return available;
    }

    public static final String getSqliteVersion() {
        String version = versionCache;
        if (version != null) {
            return version;
        }
        if (isSqlCipherAvailable()) {
            version = querySqlCipherVersion();
        } else {
            version = querySqliteVersion();
        }
        // The result is cached after the first computation, including fallback values such as
        // "SQLCipher-un".
        versionCache = version;
        return versionCache;
    }

    private static String querySqliteVersion() {
        String version = null;
        try {
            // Opens a throwaway in-memory database only to ask SQLite for its version; any failure
            // is swallowed and falls through to the per-API table.
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(":memory:", null);
            Cursor cursor = db.rawQuery("SELECT sqlite_version() AS sqlite_version", null);
            if (cursor.moveToNext()) {
                version = cursor.getString(0);
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
        }
        // A missing or empty result uses the per-API table; on API 30, for example, that gives
        // "3.28.0", returned as "SQLite-3.28.0".
        if (TextUtils.isEmpty(version)) {
            version = sqliteVersionForApi();
        }
        return "SQLite-" + version;
    }

    /**
     * Checks from the newest level down, so the first threshold the device meets wins; below
     * CUPCAKE the result is "3.4.0".
     */
    private static String sqliteVersionForApi() {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return "3.44.3";
        }
        if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return "3.39|3.42.0";
        }
        if (sdk >= Build.VERSION_CODES.S) {
            return "3.32.0";
        }
        if (sdk >= Build.VERSION_CODES.R) {
            return "3.28.0";
        }
        if (sdk >= Build.VERSION_CODES.P) {
            return "3.22.0";
        }
        if (sdk >= Build.VERSION_CODES.O_MR1) {
            return "3.19.0";
        }
        if (sdk >= Build.VERSION_CODES.O) {
            return "3.18.0";
        }
        if (sdk >= Build.VERSION_CODES.N) {
            return "3.9.0";
        }
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
            return "3.8.0";
        }
        if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
            return "3.7.0";
        }
        if (sdk >= Build.VERSION_CODES.FROYO) {
            return "3.6.0";
        }
        if (sdk >= Build.VERSION_CODES.CUPCAKE) {
            return "3.5.0";
        }
        return "3.4.0";
    }

    private static String querySqlCipherVersion() {
        try {
            Class cls = Class.forName(new String(Base64.decode("bmV0LnNxbGNpcGhlci5kYXRhYmFzZS5TUUxpdGVEYXRhYmFzZQ==", 2)));
            // Reads the public static SQLCIPHER_ANDROID_VERSION field; any exception, or a null
            // value, ends in "SQLCipher-un".
            Field f = cls.getField("SQLCIPHER_ANDROID_VERSION");
            if (f != null) {
                Object value = f.get(null);
                if (value != null) {
                    return "SQLCipher-" + value.toString();
                }
            }
        } catch (Exception e) {
        }
        return "SQLCipher-un";
    }
}
