/*
 * Opens a file for reading as UTF-8 text no matter what the platform default charset is.
 */
package com.galnovex.mipm.sdk.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a UTF-8 file line by line; readLine gives null at the end.
 */
public class LineReader extends BufferedReader {

    public LineReader(File file) throws IOException {
        // A missing or unreadable file throws from the FileInputStream before any reading starts.
        super(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
    }
}
