/*
 * Gives the same column layout for 48-column paper by calling the shared line method. For example,
 * three texts start at columns 0 and 16, and the last ends at column 48.
 */
package com.dorrobex.escprinter.utils;

/**
 * The same receipt lines as Printer58Utils on 80 mm paper (48 columns).
 */
public class Printer80Utils {
    private static final int LINE_WIDTH = 48;

    public static String printTwoData(String left, String right) {
        return Printer58Utils.line(LINE_WIDTH, left, right);
    }

    public static String printThreeData(String left, String middle, String right) {
        return Printer58Utils.line(LINE_WIDTH, left, middle, right);
    }

    public static String printFourData(String first, String second, String third, String fourth) {
        return Printer58Utils.line(LINE_WIDTH, first, second, third, fourth);
    }
}
