// Stand-in for net.java.dev.properties.LazyIndexedProperty (bean-properties, not served by any registry): list property filled by init() on first access and again after reset().
package net.java.dev.properties;

import java.util.ArrayList;
import java.util.List;

import net.java.dev.properties.container.ObservableIndexed;

public class LazyIndexedProperty<T> extends ObservableIndexed<T> {
	private static final long serialVersionUID = 1L;

	private boolean _initialized;

	/** Builds the list; by default a new list handed to init(List). */
	public List<T> init() {
		List<T> list = new ArrayList<T>();
		init(list);
		return list;
	}

	/** Fills list; override this or init(). */
	public void init(List<T> list) {
	}

	@Override
	protected List<T> values() {
		if (!_initialized) {
			List<T> list = init();
			_list = list == null ? new ArrayList<T>() : list;
			_initialized = true;
		}
		return super.values();
	}

	@Override
	public void set(List<T> list) {
		_initialized = true;
		super.set(list);
	}

	/** Forgets the list; the next access builds it again. */
	public void reset() {
		_initialized = false;
		_list = new ArrayList<T>();
	}
}
