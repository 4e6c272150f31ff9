/*
 * Maps Android API level numbers to release code names through a static table that is filled once
 * at class load and then only read. Any level not in the table comes back as "LAST", including
 * negative numbers and levels above 35 other than 10000.
 */
package com.galnovex.mipm.sdk.common;

import android.util.SparseArray;

public final class AndroidVersions {
    /**
     * Keyed by API level; it is written only by the static block below, so lookups see a fixed
     * table.
     */
    private static final SparseArray<String> apiLevelNames = new SparseArray<>();

    private static void putLevelName(int apiLevel, String name) {
        apiLevelNames.put(apiLevel, name);
    }

    public static String getApiLevelName(int level) {
        String name = apiLevelNames.get(level);
        // Example: 33 yields "TIRAMISU", while 36 is absent and yields "LAST".
        return name == null ? "LAST" : name;
    }

    static {
        // 10000 is entered before level 1, but SparseArray keeps its keys sorted, so insertion
        // order does not change lookups.
        putLevelName(10000, "CUR_DEVELOPMENT");
        putLevelName(1, "BASE");
        putLevelName(2, "BASE_1_1");
        putLevelName(3, "CUPCAKE");
        putLevelName(4, "DONUT");
        putLevelName(5, "ECLAIR");
        putLevelName(6, "ECLAIR_0_1");
        putLevelName(7, "ECLAIR_MR1");
        putLevelName(8, "FROYO");
        putLevelName(9, "GINGERBREAD");
        putLevelName(10, "GINGERBREAD_MR1");
        putLevelName(11, "HONEYCOMB");
        putLevelName(12, "HONEYCOMB_MR1");
        putLevelName(13, "HONEYCOMB_MR2");
        putLevelName(14, "ICE_CREAM_SANDWICH");
        putLevelName(15, "ICE_CREAM_SANDWICH_MR1");
        putLevelName(16, "JELLY_BEAN");
        putLevelName(17, "JELLY_BEAN_MR1");
        putLevelName(18, "JELLY_BEAN_MR2");
        putLevelName(19, "KITKAT");
        putLevelName(20, "KITKAT_WATCH");
        putLevelName(21, "LOLLIPOP");
        putLevelName(22, "LOLLIPOP_MR1");
        putLevelName(23, "M");
        putLevelName(24, "N");
        putLevelName(25, "N_MR1");
        putLevelName(26, "O");
        putLevelName(27, "O_MR1");
        putLevelName(28, "P");
        putLevelName(29, "Q");
        putLevelName(30, "R");
        putLevelName(31, "S");
        putLevelName(32, "S_V2");
        putLevelName(33, "TIRAMISU");
        putLevelName(34, "UPSIDE_DOWN_CAKE");
        putLevelName(35, "VANILLA_ICE_CREAM");
    }
}
