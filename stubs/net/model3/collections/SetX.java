// Stand-in for net.model3.collections.SetX (not served by any registry): an insertion-ordered HashSet with the helpers this project calls.
package net.model3.collections;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class SetX<T> extends LinkedHashSet<T> {
	private static final long serialVersionUID = 1L;

	public SetX() {
	}

	public static <T> SetX<T> create() {
		return new SetX<T>();
	}

	@SafeVarargs
	public static <T> SetX<T> create(T... items) {
		SetX<T> set = new SetX<T>();
		if (items != null) Collections.addAll(set, items);
		return set;
	}

	public static <T> SetX<T> create(Iterable<? extends T> items) {
		SetX<T> set = new SetX<T>();
		if (items != null) for (T t : items) set.add(t);
		return set;
	}

	/** An immutable empty set. */
	public static <T> Set<T> emptySet() {
		return Collections.emptySet();
	}

	/** A new set of the elements of a (in a's order) that are also in b. */
	public static <T> Set<T> intersection(Set<T> a, Collection<?> b) {
		SetX<T> result = new SetX<T>();
		for (T t : a) if (b.contains(t)) result.add(t);
		return result;
	}
}
