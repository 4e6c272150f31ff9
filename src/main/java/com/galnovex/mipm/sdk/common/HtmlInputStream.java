/*
 * Serves an HTML string as a byte stream, so a generated page can be read like any other input
 * stream.
 */
package com.galnovex.mipm.sdk.common;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * A page built in code, served as UTF-8 bytes in place of the resource at url.
 */
public class HtmlInputStream extends ByteArrayInputStream {

    /**
     * url names the resource this page stands in for.
     */
    public HtmlInputStream(String html, String url) {
        // The bytes are always UTF-8, so non-ASCII characters make the stream longer than the
        // string.
        super(html.getBytes(StandardCharsets.UTF_8));
    }
}
