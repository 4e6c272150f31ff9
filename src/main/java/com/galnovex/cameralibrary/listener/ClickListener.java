/*
 * Declares a single callback with no arguments, called when a click happens.
 */
package com.galnovex.cameralibrary.listener;

public interface ClickListener {

    void onClick();
}
