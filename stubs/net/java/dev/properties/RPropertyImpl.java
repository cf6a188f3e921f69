// Stand-in for net.java.dev.properties.RPropertyImpl (bean-properties, not served by any registry): read-only property; subclasses usually compute get().
package net.java.dev.properties;

import net.java.dev.properties.container.IPropertyContext;

public class RPropertyImpl<T> implements RProperty<T> {
	private static final long serialVersionUID = 1L;

	protected T _value;
	private IPropertyContext _context;
	private Object _parent;

	public T get() {
		return _value;
	}

	public IPropertyContext getContext() {
		return _context;
	}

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
