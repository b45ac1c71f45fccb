/*
 * Runs submitted tasks on a scheduled thread pool, either one it creates or one passed in,
 * wrapping each task in a TaskWrapper that also holds this executor. Once the closed flag is set,
 * execute drops new tasks without submitting them.
 */
package com.tencent.location.qimei.task;

import android.os.Handler;
import android.util.SparseArray;

import com.tencent.location.qimei.log.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public class ScheduledTaskExecutor extends AbstractTaskExecutor {
    public static final int PROCESSOR_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Always 2 or 3: one processor gives max(2, 0) = 2, three give max(2, 2) = 2, and four or more
     * give min(3, 3) = 3.
     */
    public static final int THREAD_POOL_SIZE = Math.max(2, Math.min(PROCESSOR_COUNT - 1, 3));
    public static final AtomicInteger THREAD_NUMBER = new AtomicInteger(0);
    public final ScheduledExecutorService executor;
    public final SparseArray<Object> pendingObjects;
    public final SparseArray<Handler> handlers;
    public boolean closed = false;
    public final TaskThreadFactory threadFactory = new TaskThreadFactory();

    public ScheduledTaskExecutor() {
        this(null);
    }

    public ScheduledTaskExecutor(ScheduledExecutorService scheduledExecutorService) {
        // A supplied service is used as is; threadFactory only takes effect for the pool built
        // here.
        this.executor = scheduledExecutorService == null ? Executors.newScheduledThreadPool(THREAD_POOL_SIZE, this.threadFactory) : scheduledExecutorService;
        this.pendingObjects = new SparseArray<>();
        this.handlers = new SparseArray<>();
    }

    @Override // com.tencent.location.qimei.task.AbstractTaskExecutor
    public synchronized void execute(Runnable runnable) {
        if (isClosed()) {
            return;
        }
        this.executor.execute(wrap(runnable));
    }

    public final Runnable wrap(Runnable runnable) {
        return new TaskWrapper(this, runnable);
    }

    public final boolean isClosed() {
        // The debug message is logged on every check while closed, so each dropped execute call
        // logs once.
        if (this.closed) {
            Logger.debug("[task] was closed , should all stopped!", new Object[0]);
        }
        return this.closed;
    }
}
