/*
 * Opens a file for writing as UTF-8 text, either emptying it first or adding to its end.
 */
package com.galnovex.mipm.sdk.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * A UTF-8 writer over a file that either replaces or appends to its content.
 */
public class TextFileWriter extends OutputStreamWriter {

    public TextFileWriter(File file, boolean append) throws IOException {
        // With append false, an existing file is truncated as soon as the writer is built.
        super(new FileOutputStream(file, append), StandardCharsets.UTF_8);
    }
}
