// Stand-in for net.model3.lang.ByteSize (not served by any registry): a byte count shown in readable units.
package net.model3.lang;

import java.io.Serializable;
import java.util.Locale;

public class ByteSize implements Serializable {
	private static final long serialVersionUID = 1L;
	private final long _bytes;

	public ByteSize(long bytes) {
		_bytes = bytes;
	}

	public long inBytes() {
		return _bytes;
	}

	/** e.g. "512 B", "1.5 KB", "12.3 MB" (1024-based). */
	@Override public String toString() {
		return format(_bytes, "");
	}

	static String format(double bytes, String suffix) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		int u = 0;
		while (Math.abs(bytes) >= 1024 && u < units.length - 1) {
			bytes /= 1024;
			u++;
		}
		return (u == 0 ? String.format(Locale.ROOT, "%.0f", bytes) : String.format(Locale.ROOT, "%.1f", bytes)) + " " + units[u] + suffix;
	}
}
