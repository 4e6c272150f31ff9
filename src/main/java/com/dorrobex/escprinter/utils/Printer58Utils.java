/*
 * Lays out a receipt line as fixed-width text. The first column starts at 0, middle ones at their
 * share of the width, and the last is right-aligned, with spaces filling the gaps. Width is
 * counted in printer columns, not in chars.
 */
package com.dorrobex.escprinter.utils;

/**
 * One receipt line of two to four columns on 58 mm paper (32 columns). Column k of n starts at
 * k * 32 / n, the last one ends at the right edge; a column that runs long is followed by one
 * space. A character outside ASCII (Chinese) takes two columns.
 */
public class Printer58Utils {
    private static final int LINE_WIDTH = 32;

    public static String printTwoData(String left, String right) {
        return line(LINE_WIDTH, left, right);
    }

    public static String printThreeData(String left, String middle, String right) {
        return line(LINE_WIDTH, left, middle, right);
    }

    public static String printFourData(String first, String second, String third, String fourth) {
        return line(LINE_WIDTH, first, second, third, fourth);
    }

    /**
     * used counts the columns written so far, and every gap is at least one space. For example,
     * with width 32, "Tea" and "12.50": "Tea" ends at 3 and the last text starts at 32 - 5 = 27,
     * so 24 spaces go between them. With four texts the starts are 0, 8 and 16, and the last is
     * right-aligned. Text that runs past the next start makes the line wider than width.
     */
    static String line(int width, String... texts) {
        StringBuilder sb = new StringBuilder();
        int used = 0;
        int last = texts.length - 1;
        for (int i = 0; i <= last; i++) {
            int start = i == last ? width - columns(texts[i]) : i * width / texts.length;
            if (i > 0) {
                int pad = Math.max(start - used, 1);
                for (int p = 0; p < pad; p++) {
                    sb.append(' ');
                }
                used += pad;
            }
            sb.append(texts[i]);
            used += columns(texts[i]);
        }
        return sb.append('\n').toString();
    }

    static int columns(String text) {
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            n += text.charAt(i) < 0x80 ? 1 : 2;
        }
        return n;
    }
}
