/*
 * Wraps a file or a stream in a UTF-8 encoder with a buffer size chosen by the caller.
 */
package com.galnovex.mipm.sdk.common;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * A buffered UTF-8 writer over a file (replacing its content) or a stream.
 */
public class BufferedTextWriter extends BufferedWriter {

    public BufferedTextWriter(File file, int bufferSize) throws IOException {
        // FileOutputStream creates the file or truncates it, and throws FileNotFoundException here
        // if it cannot be opened.
        this(new FileOutputStream(file), bufferSize);
    }

    public BufferedTextWriter(OutputStream out, int bufferSize) {
        // BufferedWriter rejects a bufferSize of zero or less with IllegalArgumentException;
        // closing this writer also closes the stream.
        super(new OutputStreamWriter(out, StandardCharsets.UTF_8), bufferSize);
    }
}
