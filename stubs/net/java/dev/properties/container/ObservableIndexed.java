// Stand-in for net.java.dev.properties.container.ObservableIndexed (bean-properties, not served by any registry): list property that fires change events, keeps bidirectional links in step and runs an OnGet callback (lazy loading) on first access.
package net.java.dev.properties.container;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.java.dev.properties.IndexedProperty;
import net.java.dev.properties.events.OnGet;
import net.java.dev.properties.events.OnGetListener;
import net.java.dev.properties.jdbc.LazyLoader;

public class ObservableIndexed<T> implements IndexedProperty<T>, OnGetListener {
	private static final long serialVersionUID = 1L;

	protected List<T> _list = new ArrayList<T>();
	@SuppressWarnings("rawtypes")
	private IPropertyContext _context;
	private Object _parent;
	private OnGet _onGet;

	public ObservableIndexed() {
	}

	public static <T> ObservableIndexed<T> create() {
		return new ObservableIndexed<T>();
	}

	/** The live list, loaded first when needed. */
	protected List<T> values() {
		OnGet onGet = _onGet;
		if (onGet != null) {
			onGet.onGet(this);
		}
		return _list;
	}

	/** False while a lazy loader still has to fill the list. */
	boolean isLoaded() {
		return !(_onGet instanceof LazyLoader);
	}

	public List<T> get() {
		return values();
	}

	public void set(List<T> list) {
		if (_onGet instanceof LazyLoader) {
			_onGet = null;
		}
		List<T> old = _list;
		_list = list == null ? new ArrayList<T>() : new ArrayList<T>(list);
		firePropertyChanged(old, _list, -1);
	}

	public T get(int index) {
		return values().get(index);
	}

	public int size() {
		return values().size();
	}

	public boolean contains(Object o) {
		return values().contains(o);
	}

	public int indexOf(Object o) {
		return values().indexOf(o);
	}

	public Iterator<T> iterator() {
		return values().iterator();
	}

	public void add(T t) {
		add(values().size(), t);
	}

	public void add(int index, T t) {
		values().add(index, t);
		firePropertyChanged(null, t, index);
		BidiAssociationHandler.listChanged(this, null, t);
	}

	public boolean remove(Object t) {
		int index = values().indexOf(t);
		if (index < 0) {
			return false;
		}
		remove(index);
		return true;
	}

	public T remove(int index) {
		T old = values().remove(index);
		firePropertyChanged(old, null, index);
		BidiAssociationHandler.listChanged(this, old, null);
		return old;
	}

	/** Index of t compared by identity, -1 when absent; does not load the list. */
	int identityIndex(Object t) {
		for (int i = 0; i < _list.size(); i++) {
			if (_list.get(i) == t) {
				return i;
			}
		}
		return -1;
	}

	protected void firePropertyChanged(Object oldValue, Object newValue, int sequence) {
		if (BeanContainer.isEventSuppressed()) {
			return;
		}
		BeanContainer.fireGlobal(this, oldValue, newValue, sequence);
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
		return String.valueOf(values());
	}
}
