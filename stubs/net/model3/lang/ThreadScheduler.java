// Stand-in for net.model3.lang.ThreadScheduler (not served by any registry): named background jobs on a scheduled thread pool.
package net.model3.lang;

import java.time.LocalDateTime;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Singleton;

import org.apache.log4j.Logger;

import net.model3.chrono.TimeOnly;

@Singleton
public class ThreadScheduler {
	private static final Logger logger = Logger.getLogger(ThreadScheduler.class);
	private static final AtomicInteger _poolCount = new AtomicInteger();

	private final ScheduledExecutorService _executor;

	/** The injected scheduler: four daemon threads. */
	public ThreadScheduler() {
		this(4, true);
	}

	public ThreadScheduler(int threadCount, final boolean daemon) {
		final String prefix = "scheduler-" + _poolCount.incrementAndGet() + "-";
		final AtomicInteger threadNumber = new AtomicInteger();
		_executor = new ScheduledThreadPoolExecutor(Math.max(1, threadCount), r -> {
			Thread t = new Thread(r, prefix + threadNumber.incrementAndGet());
			t.setDaemon(daemon);
			return t;
		});
	}

	/** Runs the job as soon as a thread is free. */
	public Future<?> submit(String name, Runnable job) {
		return _executor.submit(named(name, job));
	}

	/** Runs the job once, after the delay. */
	public Future<?> schedule(String name, TimeDuration delay, Runnable job) {
		return _executor.schedule(named(name, job), delay.inMilliseconds(), TimeUnit.MILLISECONDS);
	}

	/** Runs the job every period, the first run one period from now. */
	public Future<?> scheduleRepeating(String name, TimeDuration period, Runnable job) {
		return scheduleRepeating(name, period, false, job);
	}

	/** Runs the job every period (measured between the end of a run and the start of the next); the first run now when runNow is set. */
	public Future<?> scheduleRepeating(String name, TimeDuration period, boolean runNow, Runnable job) {
		long ms = period.inMilliseconds();
		return _executor.scheduleWithFixedDelay(named(name, job), runNow ? 0 : ms, ms, TimeUnit.MILLISECONDS);
	}

	/** Runs the job every day at the given local time. */
	public Future<?> scheduleDaily(String name, TimeOnly time, Runnable job) {
		LocalDateTime now = LocalDateTime.now();
		LocalDateTime next = now.toLocalDate().atTime(time.asLocalTime());
		if (!next.isAfter(now)) next = next.plusDays(1);
		long delay = java.time.Duration.between(now, next).toMillis();
		return _executor.scheduleAtFixedRate(named(name, job), delay, TimeUnit.DAYS.toMillis(1), TimeUnit.MILLISECONDS);
	}

	/** Wraps the job so that a failure is logged and does not cancel later runs of a repeating job. */
	private static Runnable named(final String name, final Runnable job) {
		return () -> {
			Thread t = Thread.currentThread();
			String old = t.getName();
			t.setName(old + " [" + name + "]");
			try {
				job.run();
			} catch (Throwable e) {
				logger.error("scheduled job " + name + " failed", e);
			} finally {
				t.setName(old);
			}
		};
	}
}
