/*
 * Plain text holder; its toString is what the bridge returns to the page as a call's immediate
 * answer.
 */
package com.galnovex.mipm.sdk.ui.widget.api;

/**
 * A panel method's immediate answer, as text.
 */
public class ApiResult {

    private final String text;

    public ApiResult(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
