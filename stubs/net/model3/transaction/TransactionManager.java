// Stand-in for net.model3.transaction.TransactionManager (not served by any registry): runs callables in a
// transaction bound to the current thread (nested runs get their own transaction and restore the outer one).
package net.model3.transaction;

import java.util.concurrent.Callable;

import com.google.inject.Singleton;

@Singleton
public class TransactionManager {
	private static final ThreadLocal<Transaction> CURRENT = new ThreadLocal<>();

	/** The transaction running on this thread. */
	public static Transaction getTransaction() {
		Transaction t = CURRENT.get();
		if (t == null)
			throw new IllegalStateException("no transaction is running on this thread");
		return t;
	}

	public <T> T run(Callable<T> callable) {
		return run(callable, null);
	}

	/**
	 * Runs the callable in a new transaction: listeners hear start, then commit when the callable (and every
	 * commit listener) succeeded or rollback with the failure, then finally_. The failure is rethrown as is.
	 */
	public <T> T run(Callable<T> callable, Transaction.Listener listener) {
		Transaction outer = CURRENT.get();
		Transaction t = new Transaction();
		if (listener != null)
			t.events().addListener(listener);
		CURRENT.set(t);
		try {
			for (Transaction.Listener l : t.events().listeners())
				l.start(t);
			T result = callable.call();
			for (Transaction.Listener l : t.events().listeners())
				l.commit(t);
			return result;
		} catch (Throwable e) {
			for (Transaction.Listener l : t.events().listeners()) {
				try {
					l.rollback(t, e);
				} catch (Throwable suppressed) {
					e.addSuppressed(suppressed);
				}
			}
			throw TransactionManager.<RuntimeException>sneaky(e);
		} finally {
			try {
				for (Transaction.Listener l : t.events().listeners())
					l.finally_(t);
			} finally {
				if (outer == null)
					CURRENT.remove();
				else
					CURRENT.set(outer);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <E extends Throwable> E sneaky(Throwable e) throws E {
		throw (E) e;
	}
}
