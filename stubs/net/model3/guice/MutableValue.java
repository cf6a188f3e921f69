// Stand-in for net.model3.guice.MutableValue (not served by any registry): a settable Value that tells its listeners
// about each change.
package net.model3.guice;

import java.util.Objects;

public class MutableValue<T> extends ReadableValue<T> {
	private static final long serialVersionUID = 1L;

	private volatile T _value;

	@Override public T get() {
		return _value;
	}

	public void set(T value) {
		T old;
		synchronized (this) {
			old = _value;
			_value = value;
		}
		if (!Objects.equals(old, value))
			eventHandler().fire(this, old, value);
	}
}
