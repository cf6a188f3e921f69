// Stand-in for net.model3.guice.LifeCycleManager (not served by any registry): holds the listeners of each life-cycle
// phase and fires them; a listener registered after its phase has fired is called at once.
package net.model3.guice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.model3.logging.Log;
import net.model3.logging.LogHelper;

public class LifeCycleManager {
	private static final Log logger = LogHelper.getLog();

	public final Phase<LifeCycleListeners.Bootstrap> bootstrap = new Phase<>(LifeCycleListeners.Bootstrap.class, LifeCycleListeners.Bootstrap::postBootstrap, false);
	public final Phase<LifeCycleListeners.Config> config = new Phase<>(LifeCycleListeners.Config.class, LifeCycleListeners.Config::configComplete, false);
	/** Fired in reverse order of registration; a failing listener does not stop the others. */
	public final Phase<LifeCycleListeners.Destroy> destroy = new Phase<>(LifeCycleListeners.Destroy.class, LifeCycleListeners.Destroy::preDestroy, true);

	/** Registers the listener with every phase whose listener interface it implements. */
	public void register(Object listener) {
		bootstrap.add(listener);
		config.add(listener);
		destroy.add(listener);
	}

	interface Callback<L> {
		void call(L listener) throws Exception;
	}

	public static final class Phase<L> {
		private final Class<L> _type;
		private final Callback<L> _callback;
		private final boolean _shutdown;
		private final List<L> _listeners = new ArrayList<>();
		private boolean _fired;

		Phase(Class<L> type, Callback<L> callback, boolean shutdown) {
			_type = type;
			_callback = callback;
			_shutdown = shutdown;
		}

		void add(Object listener) {
			if (!_type.isInstance(listener))
				return;
			boolean fired;
			synchronized (this) {
				for (L l : _listeners)
					if (l == listener)
						return;
				_listeners.add(_type.cast(listener));
				fired = _fired;
			}
			if (fired)
				call(_type.cast(listener));
		}

		/** Calls every registered listener; only the first call has an effect. */
		public void fire() {
			List<L> listeners;
			synchronized (this) {
				if (_fired)
					return;
				_fired = true;
				listeners = new ArrayList<>(_listeners);
			}
			if (_shutdown)
				Collections.reverse(listeners);
			for (L l : listeners)
				call(l);
		}

		private void call(L listener) {
			try {
				_callback.call(listener);
			} catch (Exception e) {
				if (_shutdown)
					logger.warn("{} failed for {}", _type.getSimpleName(), listener, e);
				else if (e instanceof RuntimeException)
					throw (RuntimeException) e;
				else
					throw new RuntimeException(_type.getSimpleName() + " listener " + listener + " failed", e);
			}
		}
	}
}
