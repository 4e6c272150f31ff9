/*
 * Keeps collected data under the app's private data directory, in a "uba" folder with "run" and
 * "storage" subfolders. writeUBAContent overwrites the single run file and readUBAContent reads it
 * back. copyFile moves the run file's contents into a timestamp-named file in storage and then
 * deletes the run file; getAllFiles lists those stored files for upload or cleanup. Every path
 * helper depends on AppContext having been initialized, and each call creates any missing folders.
 */
package com.galnovex.uba.library;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

class FileService {
    private static final String FOLDER_NAME = "uba";
    private static final String FILE_NAME = "app_uba.json";
    private static final String RUN_FOLDER = "run";
    private static final String STORAGE_FOLDER = "storage";

    /**
     * The singleton is created lazily, without synchronization.
     */
    private static FileService mInstance;

    private FileService() {

    }

    public static FileService getInstance() {
        if (mInstance == null) {
            mInstance = new FileService();
        }
        return mInstance;
    }

    /**
     * Returns "" when there is no context, so callers then build relative paths such as
     * "run/app_uba.json". For example, a dataDir of "/data/data/p" gives "/data/data/p/uba/".
     */
    private String getDataDir() {
        Context context = AppContext.getContext();
        String dir = "";
        if (context != null) {
            ApplicationInfo info = context.getApplicationInfo();
            dir = info.dataDir + File.separator + FOLDER_NAME + File.separator;
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }
        return dir;
    }

    /**
     * Result example: "<dataDir>/uba/run/app_uba.json". The run folder is created here so a later
     * write can open the file.
     */
    private String getRunUbaFile() {
        String prefix = getDataDir() + RUN_FOLDER + File.separator;
        File folder = new File(prefix);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return prefix + FILE_NAME;
    }

    private String getStorageUbaFolder() {
        String prefix = getDataDir() + STORAGE_FOLDER + File.separator;
        File folder = new File(prefix);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return prefix;
    }

    /**
     * Returns "" when the file is missing but null when an IOException occurs, so callers must
     * handle both. The file is read in chunks of up to 8192 bytes and decoded once, at the end,
     * with the platform default charset.
     */
    public String readFile(String path) {
        FileInputStream inputStream = null;
        String value = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                return "";
            }
            inputStream = new FileInputStream(file);
            ByteArrayBuffer buffer = new ByteArrayBuffer(8192);
            byte[] bytes = new byte[8192];
            int len;
            while (true) {
                if (-1 == (len = inputStream.read(bytes))) {
                    break;
                }
                buffer.append(bytes, 0, len);
            }
            value = new String(buffer.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }


    /**
     * Both this method and writeUBAContent are synchronized on the instance, so a read never
     * overlaps a write through this object. copyFile does not take that lock.
     */
    public synchronized String readUBAContent() {
        String path = getRunUbaFile();
        return readFile(path);
    }

    /**
     * 将数据写入app_uba.json文件
     */
    public synchronized void writeUBAContent(String content) {
        // Opening without append truncates the file, so each call replaces the earlier content.
        // Errors are printed and swallowed, so the caller never learns that a write failed.
        String path = getRunUbaFile();
        try (FileOutputStream fos = new FileOutputStream(path)) {
            fos.write(content.getBytes());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty run file is not copied but is still deleted. Non-emptiness is judged by available()
     * > 0.
     */
    public void copyFile() {

        String path = getRunUbaFile();

        InputStream is = null;
        FileOutputStream fos = null;

        try {
            File file = new File(path);
            if (!file.exists()) {
                return;
            }
            is = new FileInputStream(path);

            if (is.available() > 0) {
                // Names take the form "<currentTimeMillis>-app_uba.json", so every snapshot gets
                // its own file.
                String storagePath = getStorageUbaFolder() + System.currentTimeMillis() + "-" + FILE_NAME;
                fos = new FileOutputStream(storagePath);
                byte[] b = new byte[8192];
                while (true) {
                    int len = is.read(b);
                    if (len < 0) {
                        break;
                    }
                    fos.write(b, 0, len);
                }
                fos.flush();
            }
            // Runs only if no IOException happened before it, so a failed copy leaves the run file
            // in place for another attempt.
            delete(path);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Lists every entry in storage, whether or not it is JSON, as absolute paths. The list is
     * empty if there are no entries or if listing fails.
     */
    public List<String> getAllFiles() {
        List<String> data = new ArrayList<>();
        File[] files = new File(getStorageUbaFolder()).listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                data.add(f.getAbsolutePath());
            }
        }
        return data;
    }

    public void delete(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    public long getUBAFileSize() {
        long size = 0L;
        String path = getRunUbaFile();
        File file = new File(path);
        if (file.exists()) {
            size = file.length();
        }
        return size;
    }

    /**
     * Counts only regular files ending in ".json", whereas getAllFiles and clearStorage take every
     * entry.
     */
    public long getUBAStorageFolderSize() {
        long size = 0L;
        File file = new File(getStorageUbaFolder());
        File[] files = file.listFiles();
        if (files == null) {
            return 0L;
        }
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            if (!f.isDirectory() && f.toString().endsWith(".json")) {
                size += f.length();
            }
        }
        return size;
    }

    public void clearStorage() {
        File[] files = new File(getStorageUbaFolder()).listFiles();
        if (files != null) {
            for (File f : files) {
                // File.delete does not remove a directory that still has contents.
                f.delete();
            }
        }
    }
}
