/*
 * Gives the SDK three places to run work. One Handler posts to the main thread. A cached pool
 * creates threads on demand and reuses idle ones. A single background thread runs tasks one at a
 * time in the order they were submitted. Every worker thread is a daemon named with a prefix and a
 * counter, so none of them keeps the JVM alive.
 */
package com.sf.sdk.platform2;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Main-thread posting and the SDK's shared background threads.
 */
public class ThreadHelper {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService workerPool = Executors.newCachedThreadPool(new NamedFactory("sf-worker"));
    private static final ExecutorService background = Executors.newSingleThreadExecutor(new NamedFactory("sf-background"));

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs at once when already on the main thread, otherwise posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (isMainThread()) {
            // Runs synchronously, so the caller waits for the task and sees its effects before
            // continuing.
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void runOnMainDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void cancelFromMain(Runnable runnable) {
        // Removes only pending posts of this exact Runnable instance; a task that is already
        // running is not stopped.
        mainHandler.removeCallbacks(runnable);
    }

    public static void runOnWorkerPool(Runnable runnable) {
        workerPool.execute(runnable);
    }

    /**
     * One background thread, so these tasks run in the order they were given.
     */
    public static void runInBackground(Runnable runnable) {
        background.execute(runnable);
    }

    private static class NamedFactory implements ThreadFactory {
        private final String prefix;
        private final AtomicInteger count = new AtomicInteger();

        NamedFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            // The counter starts at 1, giving names such as sf-worker-1 and then sf-worker-2.
            Thread thread = new Thread(r, prefix + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
