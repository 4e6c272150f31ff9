// Stand-in for the hybrid-app engine (not served by any registry): images, sizes, colours, paths,
// unzip and the application context.
package com.uzmap.pkg.uzkit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.uzmap.pkg.uzcore.UZCoreUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UZUtility {

    /** The image at path (engine paths are mapped first); null when it can't be read. */
    public static Bitmap getLocalImage(String path) {
        try {
            return BitmapFactory.decodeFile(makeRealPath(path, null));
        } catch (RuntimeException | OutOfMemoryError e) {
            return null;
        }
    }

    public static int dipToPix(int dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int parseCssColor(String color) {
        return UZCoreUtil.parseColor(color);
    }

    public static String makeRealPath(String path, String widgetInfo) {
        return UZCoreUtil.makeRealPath(path, widgetInfo);
    }

    /** Extracts every entry of zip under destDir; false when something can't be read or written. */
    public static boolean unzip(String zip, String destDir) {
        try (ZipFile zipFile = new ZipFile(zip)) {
            File dest = new File(destDir).getCanonicalFile();
            for (ZipEntry entry : java.util.Collections.list(zipFile.entries())) {
                File out = new File(dest, entry.getName()).getCanonicalFile();
                if (!out.getPath().startsWith(dest.getPath())) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        os.write(buf, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** The application's context. */
    public static Context getBaseContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
