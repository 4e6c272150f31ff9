/*
 * Resolves a picked Uri to a local file path. It tries the provider's data column first, and when
 * that column gives no usable file it streams the content into a new file under the cache
 * directory.
 */
package com.dorrobex.customCamera;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UriUtils {

    /**
     * Gives a readable file path for a picked Uri: the file itself for file:// and for a provider
     * that names a readable file, else a copy of the content in the cache directory. Null when the
     * content can't be read.
     */
    public static String getPathForUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        // A provider that has no data column, or that refuses the query, throws here. The catch
        // logs it and falls through to the copy below.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // A path that exists but cannot be read is passed over, so only a file this
                // process can open is returned.
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            Log.w("UriUtils", "no file column for " + uri + ": " + e);
        }
        File dir = new File(context.getCacheDir(), "picked");
        // The result of mkdirs is not checked. If the folder is missing, createTempFile throws and
        // the outer catch returns null.
        dir.mkdirs();
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            // Every call that reaches the copy makes a new, uniquely named file, always with a
            // .jpg suffix whatever the content is. Nothing in this method deletes it later.
            File out = File.createTempFile("IMG_", ".jpg", dir);
            try (OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    os.write(buf, 0, n);
                }
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            Log.w("UriUtils", "can't copy " + uri + ": " + e);
            return null;
        }
    }
}
