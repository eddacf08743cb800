package com.lemon.coolchat.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool of worker threads for background work.
 */
public class ThreadUtils {

    public static final ThreadUtils INSTANCE = new ThreadUtils();
    /**
     * Creates a new thread whenever all threads are busy, with no upper limit. Idle threads are
     * reused.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ThreadUtils() {
    }

    public void executeTask(Runnable task) {
        executor.execute(task);
    }
}
