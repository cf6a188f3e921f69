// Stand-in for net.model3.transaction.Transaction (not served by any registry): one unit of work run by
// TransactionManager; its listeners hear start, commit or rollback, then finally_.
package net.model3.transaction;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Transaction {
	private final Events _events = new Events();

	public Events events() {
		return _events;
	}

	public interface Listener {
		void start(Transaction transaction);

		void commit(Transaction transaction);

		void rollback(Transaction transaction, Throwable root);

		void finally_(Transaction transaction);
	}

	/** A Listener doing nothing, to override selectively. */
	public static class Adapter implements Listener {
		@Override public void start(Transaction transaction) {
		}

		@Override public void commit(Transaction transaction) {
		}

		@Override public void rollback(Transaction transaction, Throwable root) {
		}

		@Override public void finally_(Transaction transaction) {
		}
	}

	public static final class Events {
		private final List<Listener> _listeners = new CopyOnWriteArrayList<>();

		public void addListener(Listener listener) {
			_listeners.add(listener);
		}

		List<Listener> listeners() {
			return _listeners;
		}
	}
}
