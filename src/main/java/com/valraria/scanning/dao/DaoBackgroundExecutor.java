/*
 * Runs tasks on a shared pool of five threads with an unbounded queue, logging before and after
 * each task through the pool's hooks. executeInGuiBackground hands work to the pool only when
 * called on the Swing event thread. Otherwise it runs the task inline with the same logging.
 */
package com.valraria.scanning.dao;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import net.model3.logging.Log;
import net.model3.logging.LogHelper;

/**
 * This should only be used for quickly executing database retrievals.  It should
 * not ever be used for long-running operations.
 */
public class DaoBackgroundExecutor {
	private static final Log logger = LogHelper.getLog();
	private final static int NUMBER_OF_THREADS = 5;
	/**
	 * Core and maximum sizes are both five and the queue has no bound, so extra tasks wait in the
	 * queue instead of being rejected.
	 */
	private static final ExecutorService _executor = new ThreadPoolExecutor(NUMBER_OF_THREADS, NUMBER_OF_THREADS, 0L,
			TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()) {
		@Override
		protected void beforeExecute(Thread t, Runnable r) {
			DaoBackgroundExecutor.beforeExecute(r);
		}

		@Override
		protected void afterExecute(Runnable r, Throwable t) {
			DaoBackgroundExecutor.afterExecute(r, t);
		}
	};

	static {
		// Submitting this task when the class loads makes the pool start its first thread right
		// away.
		_executor.execute(new Runnable() {
			@Override
			public void run() {
				logger.info("this is the initial DaoBackgroundExecutor thread");
			}
		});
	}

	/**
	 * The throwable is non-null only when the task ended by throwing, which is logged as a
	 * warning.
	 */
	private static void afterExecute(Runnable r, Throwable t) {
		if (t == null)
			logger.debug("done executing task {}", r);
		else
			logger.warn("error executing task {}", r, t);
	}

	private static void beforeExecute(Runnable r) {
		logger.debug("start executing task {}", r);
	}

	public static void executeInGuiBackground(Runnable r) {
		// Keeps database work off the event thread. A caller already off that thread just runs the
		// task itself.
		if (SwingUtilities.isEventDispatchThread() == true)
			execute(r);
		else {
			beforeExecute(r);
			try {
				r.run();
				afterExecute(r, null);
			} catch (Exception error) {
				afterExecute(r, error);
			}
		}

	}

	public static void execute(Runnable r) {
		_executor.execute(r);
	}
}
