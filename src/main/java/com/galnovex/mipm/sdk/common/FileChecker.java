/*
 * Checks whether an exported file can still be opened: content uris are probed with a content
 * resolver query, and any other path is checked on the file system. No exception escapes; every
 * failure gives false.
 */
package com.galnovex.mipm.sdk.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

/**
 * Tells whether an exported file can still be reached.
 */
public final class FileChecker {

    /**
     * A path that is a content uri is looked up through the content resolver; any other path must
     * be a readable file.
     */
    public static boolean isAccessible(Context context, File file) {
        // A content uri stored in a File keeps its scheme as the path's prefix, so the prefix
        // alone picks the branch.
        String path = file.getPath();
        if (path.startsWith("content:")) {
            // File collapses the "//" after the scheme
            Uri uri = Uri.parse(path.replaceFirst("^content:/+", "content://"));
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                // Reachable only when the query gives a cursor with at least one row; a null
                // cursor or an empty one counts as gone.
                return cursor != null && cursor.moveToFirst();
            } catch (Exception e) {
                // Any failure of the provider, such as a lost permission, counts as not reachable.
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // A directory or an unreadable file gives false.
        return file.isFile() && file.canRead();
    }
}
