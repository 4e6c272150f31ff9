/*
 * Runs queued actions in order on one daemon worker thread and hands plain Runnables to the main
 * looper. Callers start the worker once; actions submitted before start wait in the queue until it
 * runs. A failing action is logged and the loop goes on with the next one.
 */
package com.galnovex.mipm.sdk.common.action;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs queued Actions one after another on a single worker thread. The static post methods run
 * plain Runnables on the main looper instead.
 */
public final class ActionExecutor {

    /**
     * Created lazily under the class lock by mainHandler().
     */
    private static Handler mainHandler;

    private final LinkedBlockingQueue<Action> queue = new LinkedBlockingQueue<Action>();
    /**
     * Volatile so isRunning sees the thread that start assigned from another thread.
     */
    private volatile Thread worker;

    private static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static boolean post(Runnable runnable) {
        return mainHandler().post(runnable);
    }

    public static boolean postDelayed(Runnable runnable, long delayMillis) {
        return mainHandler().postDelayed(runnable, delayMillis);
    }

    public boolean isRunning() {
        Thread t = worker;
        return t != null && t.isAlive();
    }

    public synchronized void start() {
        // Calling start twice is harmless; after the worker dies through an interrupt, start
        // builds a new one over the same queue.
        if (isRunning()) {
            return;
        }
        worker = new Thread("mipm-actions") {
            @Override
            public void run() {
                while (true) {
                    Action action;
                    try {
                        // Blocks until an action arrives; an interrupt ends the loop and the
                        // thread.
                        action = queue.take();
                    } catch (InterruptedException e) {
                        return;
                    }
                    try {
                        action.run();
                    } catch (Throwable t) {
                        android.util.Log.e("mipm", "action failed: " + action, t);
                    }
                }
            }
        };
        // A daemon thread does not keep the process alive on its own.
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Queued after every action already waiting.
     */
    public void submit(Action action) {
        queue.offer(action);
    }

    public void enqueue(Action action) {
        queue.offer(action);
    }

    /**
     * Drops the actions that have not started yet.
     */
    public void clear() {
        // An action already taken by the worker still runs to its end.
        queue.clear();
    }
}
