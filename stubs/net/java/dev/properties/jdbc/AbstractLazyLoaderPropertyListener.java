// Stand-in for net.java.dev.properties.jdbc.AbstractLazyLoaderPropertyListener (bean-properties, not served by any registry): a LazyLoader that installs itself on a property and runs onGetImpl once, on the first read.
package net.java.dev.properties.jdbc;

import net.java.dev.properties.BaseProperty;
import net.java.dev.properties.RProperty;
import net.java.dev.properties.events.OnGetListener;

public abstract class AbstractLazyLoaderPropertyListener<T> implements LazyLoader {
	private static final long serialVersionUID = 1L;

	private final Object[] _primaryKeyValues;

	public AbstractLazyLoaderPropertyListener(BaseProperty<T> property) {
		this(property, null);
	}

	/** keys: the key values of the value to load, null when unknown. */
	public AbstractLazyLoaderPropertyListener(BaseProperty<T> property, Object[] keys) {
		if (!(property instanceof OnGetListener)) {
			throw new IllegalArgumentException("property " + property.getContext() + " cannot be loaded lazily");
		}
		_primaryKeyValues = keys;
		((OnGetListener) property).setOnGet(this);
	}

	public void onGet(RProperty<?> property) {
		OnGetListener listener = (OnGetListener) property;
		if (listener.getOnGet() == this) {
			listener.setOnGet(null);
		}
		try {
			onGetImpl(property);
		} catch (RuntimeException e) {
			if (listener.getOnGet() == null) {
				listener.setOnGet(this);
			}
			throw e;
		}
	}

	/** Loads the value and sets it on property. */
	public abstract void onGetImpl(RProperty<?> property);

	public Object[] getPrimaryKeyValues() {
		return _primaryKeyValues;
	}
}
