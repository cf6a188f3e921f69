// Stand-in for net.model3.lang.Throughput (not served by any registry): bytes moved per second.
package net.model3.lang;

public class Throughput {
	private final ByteSize _size;
	private final TimeDuration _duration;

	public Throughput(ByteSize size, TimeDuration duration) {
		_size = size;
		_duration = duration;
	}

	public double bytesPerSecond() {
		long ms = Math.max(1, _duration.inMilliseconds());
		return _size.inBytes() * 1000.0 / ms;
	}

	@Override public String toString() {
		return ByteSize.format(bytesPerSecond(), "/s");
	}
}
