// Stand-in for net.java.dev.properties.util.BeanComparator (bean-properties, not served by any registry): orders beans by the values of the given properties, nulls first.
package net.java.dev.properties.util;

import java.util.Comparator;

import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.container.PropertyContextable;

public class BeanComparator<T> implements Comparator<T> {
	@SuppressWarnings("rawtypes")
	private final IPropertyContext[] _contexts;

	public BeanComparator(PropertyContextable... properties) {
		_contexts = new IPropertyContext[properties.length];
		for (int i = 0; i < properties.length; i++) {
			_contexts[i] = properties[i].getContext();
			if (_contexts[i] == null) {
				throw new IllegalArgumentException("property " + i + " is not bound to a bean");
			}
		}
	}

	public static <T> BeanComparator<T> create(PropertyContextable... properties) {
		return new BeanComparator<T>(properties);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public int compare(T a, T b) {
		for (IPropertyContext context : _contexts) {
			Object va = context.getValue(a);
			Object vb = context.getValue(b);
			int result;
			if (va == vb) {
				result = 0;
			} else if (va == null) {
				result = -1;
			} else if (vb == null) {
				result = 1;
			} else if (va instanceof Comparable) {
				result = ((Comparable) va).compareTo(vb);
			} else {
				result = String.valueOf(va).compareTo(String.valueOf(vb));
			}
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}
}
