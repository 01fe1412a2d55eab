// Stand-in for the maker's universal library (not served): per-task timeouts on a real timer.
package com.fenrorex.universal.thread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TimeoutManager<T> {
    private final ICallback<T> callback;
    private final Map<T, ScheduledFuture<?>> tasks = new ConcurrentHashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "timeout");
        thread.setDaemon(true);
        return thread;
    });

    public interface ICallback<T> {
        void onTimeout(T session);
    }

    public TimeoutManager(ICallback<T> callback) {
        this.callback = callback;
    }

    /** onTimeout(task) runs after timeoutMs unless the task is cancelled first; a re-added task restarts. */
    public void addTask(T task, int timeoutMs) {
        cancel(task);
        tasks.put(task, timer.schedule(() -> {
            if (tasks.remove(task) != null) callback.onTimeout(task);
        }, timeoutMs, TimeUnit.MILLISECONDS));
    }

    public void cancel(T task) {
        ScheduledFuture<?> future = tasks.remove(task);
        if (future != null) future.cancel(false);
    }

    public void destroy() {
        tasks.clear();
        timer.shutdownNow();
    }
}
