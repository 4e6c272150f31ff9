/*
 * Runs printer work on one shared background thread. Tasks never overlap, so a connect and the
 * prints queued after it see the port in order, but a task that blocks holds up every later one.
 */
package com.dorrobex.escprinter.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background worker: tasks run one after another in the order they were added, so a print
 * queued after a connect runs once the connect has finished.
 */
public class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void addTask(Runnable task) {
        executor.execute(task);
    }
}
