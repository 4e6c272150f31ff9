/*
 * Static helpers for file and asset I/O. They cover recursive sizing and deletion that skip names
 * containing any given keyword, reading a stream into a byte array, text and bitmap loading from
 * files or app assets, and a text write helper. Asset readers get their streams from openAsset
 * through AppInfo's context and close them with closeQuietly. Most failures are printed and
 * returned as null, an empty array or an empty string; writeFile and readBytes throw IOException
 * instead.
 */
package com.galnovex.mipm.sdk.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FileUtils {

    /**
     * Return the size of a file or a directory
     *
     * @param file            the file or directory
     * @param excludeKeywords the exclude file(name contains)
     * @return the size of a file or a directory
     */
    public static long getFileSize(File file, List<String> excludeKeywords) {
        long ret = 0;
        if (file != null && file.exists()) {
            if (file.isFile()) {
                // Keywords are checked only against file names, so a directory whose name matches
                // is still descended into. deleteFiles instead skips a matching directory whole.
                if (excludeKeywords != null) {
                    String fileName = file.getName();
                    for (String keyword : excludeKeywords) {
                        if (fileName.contains(keyword)) {
                            return 0;
                        }
                    }
                }
                return file.length();
            } else {
                // listFiles gives null for a directory it cannot list, which then adds 0.
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        ret += getFileSize(child, excludeKeywords);
                    }
                }
            }
        }
        return ret;
    }

    public static long getTotalSize(List<File> files, List<String> excludeKeywords) {
        long size = 0;
        // files must not be null; a null entry adds 0.
        for (File f : files) {
            size += getFileSize(f, excludeKeywords);
        }
        return size;
    }

    public static final Bitmap decodeBitmap(InputStream is, BitmapFactory.Options opts) {
        try {
            Bitmap bmp = BitmapFactory.decodeStream(is, null, opts);
            if (bmp == null) {
                return null;
            }
            // Tags the bitmap with the default density of 160 dpi, so drawing scales it as medium
            // density whatever its source.
            bmp.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            return bmp;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * load bitmap from asset dir
     *
     * @param fileName file name
     * @return Bitmap
     */
    public static final Bitmap loadAssetBitmap(String fileName) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = openAsset(fileName);
            bitmap = decodeBitmap(is, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
        }
        return bitmap;
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Creates missing parent directories and the file before writing. The file must have a parent
     * path, since getParentFile is used without a null check. Returns true whenever it does not
     * throw.
     */
    public static boolean writeFile(File file, String msg, boolean append) throws IOException {
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        TextFileWriter writer = new TextFileWriter(file, append);
        try {
            writer.write(msg);
            writer.flush();
        } finally {
            closeQuietly(writer);
        }
        return true;
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        return readBytes(in, 4096);
    }

    /**
     * Read bytes from input stream
     * This method doesn't close the input stream
     *
     * @param in       stream to read data from
     * @param bufferSz estimation of the final size of the stream, 0 if unknown
     * @return byte array
     * @throws IOException Error reading stream
     */
    public static byte[] readBytes(InputStream in, int bufferSz) throws IOException {
        if (in == null) {
            throw new IOException("InputStream can not be null.");
        }
        if (bufferSz <= 0) {
            bufferSz = 1024;
        }
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream(bufferSz);
        // bufferSz only sets the output buffer's starting capacity. Reads always go in 4096-byte
        // chunks until the end of the stream.
        byte[] b = new byte[4096];
        int n = 0;
        while (-1 != (n = in.read(b))) {
            byteArrayOS.write(b, 0, n);
        }
        return byteArrayOS.toByteArray();
    }

    /**
     * Deletes depth first and returns the total length of the files it tried to delete. Example: a
     * directory holding a.log (100 bytes) and keep.txt, with keyword "keep", returns 100. keep.txt
     * stays, so the directory is not empty and its own delete fails.
     */
    public static long deleteFiles(File file, List<String> excludeKeywords) {
        long ret = 0;
        String fileName = file.getName();
        if (excludeKeywords != null && fileName != null) {
            for (String keyword : excludeKeywords) {
                if (fileName.contains(keyword)) {
                    return 0;
                }
            }
        }
        if (file.isFile()) {
            // The length is read before deletion, since a deleted file reports 0.
            ret += file.length();
            file.delete();
        } else {
            File[] children = file.listFiles();
            if (children == null || children.length == 0) {
                file.delete();
            } else {
                for (File f : children) {
                    ret += deleteFiles(f, excludeKeywords);
                }
                file.delete();
            }
        }
        return ret;
    }

    public static String readTextFile(String path) {
        InputStream input = null;
        try {
            path = path.replaceFirst("file://", "");
            File file = new File(path);
            input = new FileInputStream(file);
            byte[] bytes = FileUtils.readBytes(input);
            return new String(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(input);
        }
        return "";
    }

    public static String readAssetText(String file) {
        byte[] bytes = readAssetBytes(file);
        return bytes != null ? new String(bytes) : "";
    }

    public static byte[] readAssetBytes(String fileName) {
        byte[] bytes = null;
        InputStream stream = null;
        try {
            stream = openAsset(fileName);
            // available() serves only as a capacity hint. If openAsset returned null, this line
            // throws and the method returns an empty array, so it never returns null.
            bytes = readBytes(stream, stream.available());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(stream);
        }
        return bytes != null ? bytes : new byte[0];
    }

    /**
     * open asset file
     *
     * @param fileName filename
     * @return InputStream
     */
    public static InputStream openAsset(String fileName) {
        // Returns null when opening fails. The caller owns the stream and must close it.
        InputStream is = null;
        try {
            Context context = AppInfo.getContext();
            is = context.getAssets().open(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }
}
