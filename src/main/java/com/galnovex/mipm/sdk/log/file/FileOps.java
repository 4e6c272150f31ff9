/*
 * Wraps one log file. open remembers the file, creates it if missing, maps it through MmapFile and
 * empties it when it exceeds 5 MB. writeLine encodes each line with LineCodec and writes and
 * flushes it through the map, while readLines decodes lines back through a callback and can empty
 * the file afterwards. isOpen tracks whether a map exists, and close or a failed creation clears
 * that state so LogWriter reopens on next use.
 */
package com.galnovex.mipm.sdk.log.file;

import android.text.TextUtils;

import com.galnovex.mipm.sdk.common.FileUtils;
import com.galnovex.mipm.sdk.common.LineReader;
import com.galnovex.mipm.sdk.common.MipmLog;

import java.io.File;
import java.io.FileWriter;

/**
 * 文件读写操作控制器<br>
 * 此类不会删除文件<br>
 * Reads and writes lock this object, since sync writes run on the callers' threads while the
 * dispatcher reads.
 */

public class FileOps {

    private MmapFile mmapFile;
    private File file;

    private void checkSize() {
        if (!file.exists()) {
            return;
        }
        // The limit is 5 * 1024 * 1024 = 5,242,880 bytes. The check runs only in open, so the file
        // can grow past it until the next open.
        if (file.length() > 1024 * 1024 * 5L) {
            truncate();
            MipmLog.debug("FileOps checkException reset > OK");
        }
    }

    /**
     * 检查文件<br>
     * 若文件不存在时，将会创建文件
     * @return true 表示文件存在于本地存储设备上
     */
    private boolean ensureExists() {
        if (file.exists()) {
            return true;
        }
        try {
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            file.createNewFile();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            MipmLog.error("FileOps checkExists err > ", e);
            // Clearing the state here leaves isOpen false, so prepareFile reports failure and
            // tries again on the next call.
            close();
            return false;
        }
    }

    /**
     * 按行读取
     * @param rc 读取回调
     * @param clear 读取后是否清空文件内容
     */
    public final synchronized void readLines(ReadCallback rc, boolean clear) {
        // onStart and onFinish are paired even for an empty file or a read error, so a consumer
        // can rely on getting both.
        rc.onStart();
        long size = file.length();
        int total = 0;
        if (size <= 0) {
            rc.onFinish(total);
            return;
        }
        LineReader reader = null;
        try {
            reader = new LineReader(file);
            while (true) {
                String line = reader.readLine();
                // Reading stops at the first empty line or end of input, so lines after a blank
                // one are not delivered.
                if (TextUtils.isEmpty(line)) {
                    break;
                }
                // Counted before decoding and before the callback runs, so lines the callback
                // rejects still count.
                total++;
                rc.onLine(LineCodec.decode(line));
            }
            FileUtils.closeQuietly(reader);
            // The file is emptied only after a read without exceptions; after an error, its
            // content is kept.
            if (clear) {
                reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
            MipmLog.error("FileOps readLine err > ", e);
            FileUtils.closeQuietly(reader);
        }
        rc.onFinish(total);
    }

    public final boolean isOpen() {
        return mmapFile != null;
    }

    /**
     * 开启 文件操作
     * @param file 文件
     * @return true 表示文件可写
     */
    public final boolean open(File file) {
        // The file is stored before the existence check, and ensureExists and checkSize both read
        // it.
        this.file = file;
        if (!ensureExists()) {
            return false;
        }
        mmapFile = new MmapFile(this.file);
        // Runs after the map is created, so a file over the limit is emptied just after being
        // mapped.
        checkSize();
        return true;
    }

    public final synchronized boolean writeLine(String line) {
        try {
            byte[] bytes = MmapFile.toBytes(LineCodec.encode(line));
            mmapFile.write(bytes);
            mmapFile.flush();
            return true;
        } catch (Exception e) {
            MipmLog.error("FileOps writeLine err > ", e);
        }
        return false;
    }

    /**
     * Clears both references, so isOpen returns false afterwards. Calling close twice is harmless
     * because the map is already null.
     */
    public final boolean close() {
        FileUtils.closeQuietly(mmapFile);
        file = null;
        mmapFile = null;
        return true;
    }

    public final boolean reset() {
        return truncate();
    }

    /**
     * 清空文件内容
     * @return true 表示成功
     */
    public final boolean truncate() {
        try {
            // A FileWriter opened without the append flag starts the file at zero length, so
            // writing nothing empties it.
            FileWriter writer = new FileWriter(file);
            writer.write("");
            writer.flush();
            FileUtils.closeQuietly(writer);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            MipmLog.error("FileOps reset err > ", e);
        }
        return false;
    }
}
