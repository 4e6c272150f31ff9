/*
 * Stand-in for the platform's media provider (MediaStore's Downloads collection), which a run
 * without a device doesn't have. Register it for the "media" authority; rows live in memory and
 * their bytes in files under the app's cache directory.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.TreeMap;

public class DownloadsProvider extends ContentProvider {

    private final Map<Long, ContentValues> rows = new TreeMap<>();
    private long nextId;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Where a row's bytes are kept. */
    public File fileOf(Uri uri) {
        File dir = new File(getContext().getCacheDir(), "media-downloads");
        dir.mkdirs();
        return new File(dir, String.valueOf(ContentUris.parseId(uri)));
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = ++nextId;
        rows.put(id, new ContentValues(values));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(new String[] {
                MediaStore.Downloads._ID, MediaStore.Downloads.DISPLAY_NAME, MediaStore.Downloads.MIME_TYPE});
        for (Map.Entry<Long, ContentValues> row : rows.entrySet()) {
            if (uri.getLastPathSegment().equals(String.valueOf(row.getKey()))
                    || uri.getLastPathSegment().equals("downloads")) {
                cursor.addRow(new Object[] {row.getKey(), row.getValue().getAsString(MediaStore.Downloads.DISPLAY_NAME),
                        row.getValue().getAsString(MediaStore.Downloads.MIME_TYPE)});
            }
        }
        return cursor;
    }

    @Override
    public synchronized String getType(Uri uri) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        return row == null ? null : row.getAsString(MediaStore.Downloads.MIME_TYPE);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        if (rows.remove(ContentUris.parseId(uri)) == null) {
            return 0;
        }
        fileOf(uri).delete();
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!rows.containsKey(ContentUris.parseId(uri))) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(fileOf(uri),
                ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
    }
}
