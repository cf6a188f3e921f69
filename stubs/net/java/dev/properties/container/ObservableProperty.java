// Stand-in for net.java.dev.properties.container.ObservableProperty (bean-properties, not served by any registry): value property that fires change events, keeps bidirectional links in step and runs an OnGet callback (lazy loading) on read.
package net.java.dev.properties.container;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.java.dev.properties.BaseProperty;
import net.java.dev.properties.Property;
import net.java.dev.properties.events.OnGet;
import net.java.dev.properties.events.OnGetListener;
import net.java.dev.properties.events.PropertyListener;
import net.java.dev.properties.jdbc.LazyLoader;

public class ObservableProperty<T> implements Property<T>, OnGetListener {
	private static final long serialVersionUID = 1L;

	protected T _value;
	@SuppressWarnings("rawtypes")
	private IPropertyContext _context;
	private Object _parent;
	private OnGet _onGet;
	private EventManager _eventManager;

	/** The listeners of one property. */
	public static class EventManager implements Serializable {
		private static final long serialVersionUID = 1L;
		private final List<PropertyListener> _listeners = new CopyOnWriteArrayList<>();

		public void addListener(PropertyListener listener) {
			_listeners.add(listener);
		}

		void fire(BaseProperty<?> source, Object oldValue, Object newValue, int sequence) {
			for (PropertyListener l : _listeners) {
				l.propertyChanged(source, oldValue, newValue, sequence);
			}
		}
	}

	public ObservableProperty() {
	}

	public ObservableProperty(T value) {
		_value = value;
	}

	public static <T> ObservableProperty<T> create() {
		return new ObservableProperty<T>();
	}

	public static <T> ObservableProperty<T> create(T value) {
		return new ObservableProperty<T>(value);
	}

	public T get() {
		OnGet onGet = _onGet;
		if (onGet != null) {
			onGet.onGet(this);
		}
		return _value;
	}

	/** The value without running the OnGet callback. */
	T peek() {
		return _value;
	}

	public void set(T value) {
		if (_onGet instanceof LazyLoader) {
			// an explicit value replaces whatever was still to be loaded
			_onGet = null;
		}
		T old = _value;
		_value = value;
		if (changed(old, value)) {
			firePropertyChanged(old, value, -1);
			BidiAssociationHandler.referenceChanged(this, old, value);
		}
	}

	static boolean changed(Object old, Object value) {
		if (old == value) {
			return false;
		}
		if (old == null || value == null) {
			return true;
		}
		boolean plainValue = old instanceof CharSequence || old instanceof Number || old instanceof Boolean
				|| old instanceof Character || old instanceof java.util.Date;
		return !(plainValue && old.equals(value));
	}

	protected void firePropertyChanged(Object oldValue, Object newValue, int sequence) {
		if (BeanContainer.isEventSuppressed()) {
			return;
		}
		if (_eventManager != null) {
			_eventManager.fire(this, oldValue, newValue, sequence);
		}
		BeanContainer.fireGlobal(this, oldValue, newValue, sequence);
	}

	public EventManager getEventManager() {
		if (_eventManager == null) {
			_eventManager = new EventManager();
		}
		return _eventManager;
	}

	public OnGet getOnGet() {
		return _onGet;
	}

	public void setOnGet(OnGet onGet) {
		_onGet = onGet;
	}

	@SuppressWarnings("rawtypes")
	public IPropertyContext getContext() {
		return _context;
	}

	@SuppressWarnings("rawtypes")
	public void setContext(IPropertyContext context) {
		_context = context;
	}

	public Object getParent() {
		return _parent;
	}

	public void setParent(Object parent) {
		_parent = parent;
	}

	@Override
	public String toString() {
		return String.valueOf(get());
	}
}
