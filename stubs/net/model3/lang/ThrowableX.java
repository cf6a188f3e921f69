// Stand-in for net.model3.lang.ThrowableX (not served by any registry): throwable helpers written from this project's callers.
package net.model3.lang;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

public class ThrowableX {

	/**
	 * Returns t itself when it serializes; otherwise a RuntimeException carrying t's class name,
	 * message and stack trace, with the cause chain made safe the same way.
	 */
	public static Throwable makeSafelySerializableException(Throwable t) {
		if (t == null || isSerializable(t)) return t;
		Throwable cause = t.getCause() == null || t.getCause() == t ? null : makeSafelySerializableException(t.getCause());
		RuntimeException safe = new RuntimeException(t.getClass().getName() + ": " + t.getMessage(), cause);
		safe.setStackTrace(t.getStackTrace());
		return safe;
	}

	static boolean isSerializable(Throwable t) {
		try (ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream())) {
			out.writeObject(t);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
