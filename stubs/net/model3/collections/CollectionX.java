// Stand-in for net.model3.collections.CollectionX (not served by any registry): collection helpers written from this project's callers.
package net.model3.collections;

import java.util.Comparator;
import java.util.List;

public class CollectionX {

	/** Sorts the list in place and returns it. */
	public static <T> List<T> sort(List<T> list, Comparator<? super T> comparator) {
		list.sort(comparator);
		return list;
	}
}
