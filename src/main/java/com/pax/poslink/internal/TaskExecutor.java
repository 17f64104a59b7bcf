package com.pax.poslink.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the library's asynchronous requests one after another on one worker thread, as the
 * terminal takes one request at a time.
 */
public class TaskExecutor {
    /**
     * Made on first use, under the class lock in getInstance.
     */
    private static TaskExecutor instance;

    /**
     * One thread, so tasks run in the order given and never overlap.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
