// Stand-in for net.model3.text.ThreadSafeSimpleDateFormat (not served by any registry): a SimpleDateFormat that may be shared between threads (one copy per thread).
package net.model3.text;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ThreadSafeSimpleDateFormat {
	private final ThreadLocal<SimpleDateFormat> _format;

	public ThreadSafeSimpleDateFormat(final String pattern) {
		_format = ThreadLocal.withInitial(() -> new SimpleDateFormat(pattern));
	}

	public String format(Date date) {
		return _format.get().format(date);
	}

	public Date parse(String text) throws ParseException {
		return _format.get().parse(text);
	}
}
