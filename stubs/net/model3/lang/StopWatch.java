// Stand-in for net.model3.lang.StopWatch (not served by any registry): measures elapsed time from its creation.
package net.model3.lang;

public class StopWatch {
	private final long _start = System.nanoTime();
	private long _stop = -1;

	/** Time since creation, while still running. */
	public TimeDuration elapsed() {
		long end = _stop >= 0 ? _stop : System.nanoTime();
		return new TimeDuration((end - _start) / 1000000L);
	}

	/** Stops the watch (the first call fixes the end) and returns the elapsed time. */
	public TimeDuration stop() {
		if (_stop < 0) _stop = System.nanoTime();
		return elapsed();
	}
}
