// Stand-in for the maker's universal library (not served): shared executors; recordThread is a
// real single-thread executor.
package com.fenrorex.universal.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ExecutorManager {
    private static final ExecutorManager INSTANCE = new ExecutorManager();

    private final ThreadPoolExecutor recordThread = new ThreadPoolExecutor(1, 1, 0L,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), r -> {
                Thread thread = new Thread(r, "record-thread");
                thread.setDaemon(true);
                return thread;
            });

    private ExecutorManager() {
    }

    public static ExecutorManager build() {
        return INSTANCE;
    }

    public ThreadPoolExecutor getRecordThread() {
        return recordThread;
    }
}
