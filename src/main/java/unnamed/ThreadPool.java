/*
 * Holds one executor for the whole process, created when the class loads.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** One shared pool for background work; its threads are daemons, so they never keep the process alive. */
public final class ThreadPool {
	private static final AtomicInteger COUNT = new AtomicInteger();
	/**
	 * A cached pool starts threads as tasks arrive, reuses idle ones and ends those idle for a
	 * minute; COUNT numbers them ThreadPool-1, ThreadPool-2 and so on.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable task) {
			Thread thread = new Thread(task, "ThreadPool-" + COUNT.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		}
	});

	private ThreadPool() {
	}

	public static ExecutorService executor() {
		return EXECUTOR;
	}
}
