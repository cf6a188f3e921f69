// Stand-in for net.model3.guice.Value (not served by any registry): an observable holder of one value.
package net.model3.guice;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface Value<T> extends Serializable {
	T get();

	final class EventHandler<T> {
		private final List<ValueChangedListener<T>> _listeners = new CopyOnWriteArrayList<>();

		public void addListener(ValueChangedListener<T> listener) {
			_listeners.add(listener);
		}

		public void fire(Value<T> value, T oldValue, T newValue) {
			for (ValueChangedListener<T> l : _listeners)
				l.valueChanged(value, oldValue, newValue);
		}
	}
}
