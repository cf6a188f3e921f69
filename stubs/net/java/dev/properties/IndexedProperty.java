// Stand-in for net.java.dev.properties.IndexedProperty (bean-properties, not served by any registry): a property holding a list, with list-like access.
package net.java.dev.properties;

import java.util.List;

public interface IndexedProperty<T> extends Property<List<T>>, Iterable<T> {
	T get(int index);

	int size();

	int indexOf(Object o);

	void add(T t);

	boolean remove(Object t);
}
