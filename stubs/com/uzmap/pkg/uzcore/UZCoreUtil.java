// Stand-in for the hybrid-app engine (not served by any registry): colour parsing, sizes, dates
// and path mapping.
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.graphics.Color;

import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UZCoreUtil {

    /** "#rgb", "#rrggbb", "#aarrggbb", "rgb(r,g,b)", "rgba(r,g,b,a)" or a colour name; 0 when unreadable. */
    public static int parseColor(String color) {
        try {
            String s = color.trim();
            if (s.startsWith("#")) {
                String hex = s.substring(1);
                if (hex.length() == 3) {
                    hex = new String(new char[]{hex.charAt(0), hex.charAt(0), hex.charAt(1),
                            hex.charAt(1), hex.charAt(2), hex.charAt(2)});
                }
                if (hex.length() == 6) {
                    return (int) (0xff000000L | Long.parseLong(hex, 16));
                }
                return hex.length() == 8 ? (int) Long.parseLong(hex, 16) : 0;
            }
            String lower = s.toLowerCase(Locale.ROOT);
            if (lower.startsWith("rgb")) {
                String[] parts = lower.substring(lower.indexOf('(') + 1, lower.indexOf(')')).split(",");
                float alpha = parts.length > 3 ? Float.parseFloat(parts[3].trim()) : 1f;
                return Color.argb(channel(Math.round(alpha * 255)), channel(Integer.parseInt(parts[0].trim())),
                        channel(Integer.parseInt(parts[1].trim())), channel(Integer.parseInt(parts[2].trim())));
            }
            return Color.parseColor(lower);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int channel(int value) {
        return Math.max(0, Math.min(255, value));
    }

    public static int dipToPix(int dip) {
        return UZUtility.dipToPix(dip);
    }

    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    /**
     * fs://, widget://, box:// map under the app's files dir (fs/, widget/, box/), cache:// to its
     * cache dir, file:// is stripped; other paths stay as they are.
     */
    public static String makeRealPath(String path, String widgetInfo) {
        Context context = UZUtility.getBaseContext();
        if (path == null || context == null) {
            return path;
        }
        String files = context.getFilesDir().getAbsolutePath() + "/";
        if (path.startsWith("fs://")) {
            return files + "fs/" + path.substring(5);
        } else if (path.startsWith("widget://")) {
            return files + "widget/" + path.substring(9);
        } else if (path.startsWith("box://")) {
            return files + "box/" + path.substring(6);
        } else if (path.startsWith("cache://")) {
            return context.getCacheDir().getAbsolutePath() + "/" + path.substring(8);
        } else if (path.startsWith("file://")) {
            return path.substring(7);
        }
        return path;
    }

    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
