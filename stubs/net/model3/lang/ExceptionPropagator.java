// Stand-in for net.model3.lang.ExceptionPropagator (not served by any registry): exception rethrow helpers written from this project's callers.
package net.model3.lang;

public class ExceptionPropagator {

	/** Unchecked exceptions are returned as they are; checked ones are wrapped in a RuntimeException. */
	public static RuntimeException wrap(Throwable t) {
		if (t instanceof RuntimeException) return (RuntimeException) t;
		if (t instanceof Error) throw (Error) t;
		return new RuntimeException(t);
	}

	public static RuntimeException wrap(String message, Throwable t) {
		return new RuntimeException(message, t);
	}

	/** Throws t unchanged, even when checked; declared to return so callers can write "throw throwUnchecked(e)". */
	public static RuntimeException throwUnchecked(Throwable t) {
		throw ExceptionPropagator.<RuntimeException>sneaky(t);
	}

	@SuppressWarnings("unchecked")
	private static <E extends Throwable> E sneaky(Throwable t) throws E {
		throw (E) t;
	}
}
