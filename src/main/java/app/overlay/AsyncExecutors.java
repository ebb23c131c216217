/*
 * Runs background work on static thread pools: a general pool whose rejected tasks fall back to
 * AsyncTask's serial executor, a network pool whose rejected tasks are only logged, a five-thread
 * scheduler for delayed work, and a list that holds tasks until flushSerialQueue sends them to the
 * serial executor. The network pool can be shut down and rebuilt, so callers should read it
 * through the field or getNetworkExecutor each time.
 */
package app.overlay;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AsyncExecutors {

	public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	/**
	 * Holds at most 128 waiting tasks; a pool adds threads beyond its core size only once its
	 * queue is full, and rejects a task once the queue is full and every thread is busy.
	 */
	public final static BlockingQueue workQueue = new LinkedBlockingQueue(128);
	public final static BlockingQueue networkWorkQueue = new LinkedBlockingQueue(128);
	public final static List serialQueue = new ArrayList(128);
	
	public final static ThreadFactory threadFactory = new ThreadFactory() {

		private final AtomicInteger counter = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "Guidely AsyncTask #" + counter.getAndIncrement());
		}
	};

	public final static ThreadFactory networkThreadFactory = new ThreadFactory() {

		private final AtomicInteger counter = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "Guidely Network AsyncTask #" + counter.getAndIncrement());
		}
	};

	/**
	 * Reroutes rejected general tasks to the serial executor instead of dropping them.
	 */
	public final static RejectedExecutionHandler rejectHandler = new RejectedExecutionHandler() {
		
		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			Logger.error("Task " + r.toString() + " rejected from " + executor.toString()+" - running serial instead");
			executeSerial(r);
		}
	};

	/**
	 * Rejected network tasks, including those submitted after shutdown, are only logged and
	 * never run.
	 */
	public final static RejectedExecutionHandler networkRejectHandler = new RejectedExecutionHandler() {

		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			Logger.info("Task " + r.toString() + " rejected from " + executor.toString());
		}
	};

	/**
	 * Core size is 5 with more than four processors, else 2; maximum is twice the processor count
	 * plus one. With 8 processors the pool keeps 5 threads and grows toward 17 only after 128
	 * tasks are waiting.
	 */
	public final static ThreadPoolExecutor parallelExecutor = new ThreadPoolExecutor(CPU_COUNT > 4 ? 5 : 2, CPU_COUNT * 2 + 1, 30L, TimeUnit.SECONDS,workQueue, threadFactory, rejectHandler);
	public static ThreadPoolExecutor networkExecutor = new ThreadPoolExecutor(CPU_COUNT > 4 ? 5 : 2, CPU_COUNT * 2 + 1, 30L, TimeUnit.SECONDS,networkWorkQueue, networkThreadFactory, networkRejectHandler);
	public final static ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(5);

	public static ThreadPoolExecutor getNetworkExecutor () {
		return networkExecutor;
	}

	public static void executeParallelAsyncTask(AsyncTask task) {
		try {
			// Lets even core threads end after 30 idle seconds, so an idle pool holds no threads.
			networkExecutor.allowCoreThreadTimeOut(true);
			task.executeOnExecutor(networkExecutor, new Void[]{});
		} catch (Exception e) {
			Logger.error("failed to executeParallelAsyncTask "+ e.getMessage());
		}
	}

	public static void executeParallel(Runnable r) {
		try {
			parallelExecutor.allowCoreThreadTimeOut(true);
			parallelExecutor.execute(r);
		} catch(RejectedExecutionException ree) {
			Logger.warn("failed to executeParallel, try to execute Serial " + ree.getMessage());
			executeSerial(r);
		} catch (Exception e) {
			Logger.error("failed to executeParallel " + e.getMessage());
		}
	}

	public static void executeParallelDelay(Runnable r, long delay) {
		try {
			scheduledExecutor.schedule(r, delay, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			Logger.error("failed to executeParallelDelay " + e.getMessage());
		}
	}
	
	/**
	 * Sends each held task to the serial executor in enqueue order, then empties the list; the
	 * tasks run later, not on the calling thread.
	 */
	public static void flushSerialQueue() {
		for(int i=0;i<serialQueue.size();i++) {
			executeSerial((Runnable) serialQueue.get(i));
		}
		serialQueue.clear();
	}

	public static void executeSerial(Runnable r) {
		try {
			// AsyncTask.execute uses AsyncTask's shared serial executor, so these tasks run one at
			// a time.
			AsyncTask.execute(r);
		} catch (Exception e) {
			Logger.error("failed to executeSerial " + e.getMessage());
		}
	}

	/**
	 * Rebuilds the network pool with the same sizes, factory and handler only after a shutdown; a
	 * live pool is kept.
	 */
	public static void resetExecutorIfShutdown() {
		if (networkExecutor.isShutdown()){
			// The new pool reuses the same queue.
			networkExecutor = new ThreadPoolExecutor(CPU_COUNT > 4 ? 5 : 2, CPU_COUNT * 2 + 1, 30L, TimeUnit.SECONDS,networkWorkQueue, networkThreadFactory, networkRejectHandler);
		}
	}
	

	/**
	 * Only stores the task; it runs when flushSerialQueue is called.
	 */
	public static void enqueueSerial(Runnable r) {
		serialQueue.add(r);
	}

	public static void shutdownNetworkExecutor () {
		// Tasks already submitted (the session_stopped event of stopSdk) still run. Later
		// submissions are rejected until resetExecutorIfShutdown runs.
		networkExecutor.shutdown();
	}
}
