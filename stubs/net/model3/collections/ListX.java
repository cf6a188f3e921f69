// Stand-in for net.model3.collections.ListX (not served by any registry): an ArrayList with the factory helpers this project calls.
package net.model3.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListX<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;

	public ListX() {
	}

	public static <T> ListX<T> create() {
		return new ListX<T>();
	}

	@SafeVarargs
	public static <T> ListX<T> create(T... items) {
		ListX<T> list = new ListX<T>();
		if (items != null) Collections.addAll(list, items);
		return list;
	}

	public static <T> ListX<T> create(Iterable<? extends T> items) {
		ListX<T> list = new ListX<T>();
		if (items != null) for (T t : items) list.add(t);
		return list;
	}

	/** The first element, or null for a null or empty list. */
	public static <T> T getFirst(List<T> list) {
		return list == null || list.isEmpty() ? null : list.get(0);
	}
}
