package com.pax.poslink.internal;

/**
 * The one queue that runs the tasks of sync calls in the order given, on its own worker thread.
 */
public class TaskQueue extends TaskExecutor {
    /**
     * A separate instance with its own worker thread, apart from TaskExecutor.getInstance().
     */
    private static final TaskQueue instance = new TaskQueue();

    public static TaskQueue getInstance() {
        return instance;
    }
}
