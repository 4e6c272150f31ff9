/*
 * Supplies the current time, strictly increasing ids, day offsets and the bounds of today in the
 * default time zone.
 */
package com.galnovex.mipm.sdk.common;

import java.util.Calendar;

/**
 * Time helpers in epoch milliseconds.
 */
public final class Clock {

    private static long lastId;

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * A time-based id, larger than every id handed out before.
     */
    public static synchronized long id() {
        long id = now();
        // A call in the same millisecond, or after the clock moved back, gets the previous id plus
        // one, e.g. two calls at 1000 give 1000 then 1001.
        if (id <= lastId) {
            id = lastId + 1;
        }
        lastId = id;
        return id;
    }

    /**
     * Now shifted by the given number of days; pass a negative count for the past.
     */
    public static long daysAgo(int days) {
        // 24L makes the product long: 30 days is 2,592,000,000 ms, which would overflow an int.
        return now() + days * 24L * 60 * 60 * 1000;
    }

    /** Today at 00:00:00.000. */
    public static long startTime() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Today at 23:59:59.999. */
    public static long endTime() {
        return startTime() + 24L * 60 * 60 * 1000 - 1;
    }
}
