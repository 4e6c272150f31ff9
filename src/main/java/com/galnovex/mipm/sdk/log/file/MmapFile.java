/*
 * Appends bytes to a file through memory mappings, opening the file on the first write. Each write
 * maps a region that starts at the file's current size and is as long as its bytes, which grows
 * the file by that much. flush forces the last mapped region to storage, and close releases the
 * file so a later write opens it again.
 */
package com.galnovex.mipm.sdk.log.file;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

/**
 * Appends through memory mappings. Each write maps just the bytes it adds at the file's current
 * end, so the file never holds unwritten space and another writer may empty it between writes.
 */
public final class MmapFile implements Closeable {

    private final File file;
    private RandomAccessFile raf;
    private FileChannel channel;
    /**
     * Only the most recent mapping is kept, for flush.
     */
    private MappedByteBuffer last;

    /**
     * The file is opened on the first write.
     */
    public MmapFile(File file) {
        this.file = file;
    }

    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public synchronized void write(byte[] bytes) throws IOException {
        if (channel == null) {
            raf = new RandomAccessFile(file, "rw");
            channel = raf.getChannel();
        }
        // size() is asked each time: the file may have been emptied since the last write
        MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_WRITE, channel.size(), bytes.length);
        buffer.put(bytes);
        last = buffer;
    }

    public synchronized void flush() {
        if (last != null) {
            // Clearing last makes a second flush with no write in between do nothing.
            last.force();
            last = null;
        }
    }

    @Override
    public synchronized void close() throws IOException {
        last = null;
        if (raf != null) {
            // Closing resets raf and channel to null, so the next write reopens the file.
            raf.close();
            raf = null;
            channel = null;
        }
    }
}
