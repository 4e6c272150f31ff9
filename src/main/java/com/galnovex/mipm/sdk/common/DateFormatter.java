/*
 * Formats epoch milliseconds with fixed patterns in the default time zone, and formats byte counts
 * and decimals as text.
 */
package com.galnovex.mipm.sdk.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times, file names, sizes and decimals.
 */
public final class DateFormatter {

    private static String pattern(String pattern, long time) {
        // A new SimpleDateFormat is made on each call, so no instance is shared across threads;
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    /** "yyyy-MM-dd HH:mm:ss.SSS" */
    public static String format(long time) {
        return pattern("yyyy-MM-dd HH:mm:ss.SSS", time);
    }

    /** The export file name for a log time, without extension. */
    public static String fileNameFor(long time) {
        return "mipm-log-" + pattern("yyyyMMdd-HHmmss", time);
    }

    /** The base name of the upload file (zip and inner log) for a log time. */
    public static String baseNameFor(long time) {
        return "mipm_" + pattern("yyyyMMdd_HHmmss_SSS", time);
    }

    public static String defaultFileName() {
        return fileNameFor(Clock.now());
    }

    /** Bytes as B, KB, MB or GB with two decimals above bytes. */
    public static String formatSize(long bytes) {
        // Negative counts also take this branch, e.g. -5 gives "-5B".
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        // Divides by 1024 until the value is below 1024 or has reached TB, e.g. 1536 gives 1.50KB
        // and 1,048,576 gives 1.00MB; beyond that the value stays in TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return formatDecimal(2, value) + units[unit];
    }

    public static String formatDecimal(int digits, double value) {
        return String.format(Locale.US, "%." + digits + "f", value);
    }
}
