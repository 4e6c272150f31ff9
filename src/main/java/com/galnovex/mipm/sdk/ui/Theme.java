/*
 * Colour values for the panels; lists use an opaque light grey.
 */
package com.galnovex.mipm.sdk.ui;

/**
 * Colours of the panels.
 */
public final class Theme {

	public static int listBackgroundColor() {
		return 0xFFF2F2F2;
	}
}
