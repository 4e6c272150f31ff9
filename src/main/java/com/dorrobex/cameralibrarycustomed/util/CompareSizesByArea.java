/*
 * Compares two camera sizes by width times height, so a list of sizes can be sorted from fewest to
 * most pixels.
 */
package com.dorrobex.cameralibrarycustomed.util;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Orders camera sizes by pixel count.
 */
public class CompareSizesByArea implements Comparator<Camera.Size> {
    @Override
    public int compare(Camera.Size lhs, Camera.Size rhs) {
        // The products are taken as long so that large sizes cannot overflow int. signum turns the
        // difference into -1, 0 or 1; for example, 1920x1080 (2,073,600) against 1280x720
        // (921,600) gives 1.
        return Long.signum((long) lhs.width * lhs.height - (long) rhs.width * rhs.height);
    }
}
