// Stand-in for net.model3.lang.ObjectX (not served by any registry): object helpers written from this project's callers.
package net.model3.lang;

import java.util.Objects;

public class ObjectX {

	/** Unchecked cast to whatever type the caller expects. */
	@SuppressWarnings("unchecked")
	public static <T> T magicast(Object o) {
		return (T) o;
	}

	/** Null-safe equality that compares arrays element by element. */
	public static boolean equals(Object a, Object b) {
		return Objects.deepEquals(a, b);
	}

	/**
	 * Null-first comparison; arrays are compared element by element, then by length. Values that are
	 * not Comparable are compared by their string form.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static int compareTo(Object a, Object b) {
		if (a == b) return 0;
		if (a == null) return -1;
		if (b == null) return 1;
		if (a instanceof Object[] && b instanceof Object[]) {
			Object[] x = (Object[]) a, y = (Object[]) b;
			for (int i = 0; i < Math.min(x.length, y.length); i++) {
				int c = compareTo(x[i], y[i]);
				if (c != 0) return c;
			}
			return Integer.compare(x.length, y.length);
		}
		if (a instanceof Comparable && a.getClass().isInstance(b)) return ((Comparable) a).compareTo(b);
		return a.toString().compareTo(b.toString());
	}
}
