// Stand-in for net.java.dev.properties.LazyProperty (bean-properties, not served by any registry): property whose value is computed by init() on first read and again after reset().
package net.java.dev.properties;

import net.java.dev.properties.container.ObservableProperty;

public abstract class LazyProperty<T> extends ObservableProperty<T> {
	private static final long serialVersionUID = 1L;

	private boolean _initialized;

	public abstract T init();

	@Override
	public T get() {
		if (!_initialized) {
			_value = init();
			_initialized = true;
		}
		return super.get();
	}

	@Override
	public void set(T value) {
		_initialized = true;
		super.set(value);
	}

	/** Forgets the value; the next read computes it again. */
	public void reset() {
		_initialized = false;
		_value = null;
	}
}
