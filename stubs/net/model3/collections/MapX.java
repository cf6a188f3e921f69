// Stand-in for net.model3.collections.MapX (not served by any registry): an insertion-ordered HashMap with the factory this project calls.
package net.model3.collections;

import java.util.LinkedHashMap;

public class MapX<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 1L;

	public static <K, V> MapX<K, V> create() {
		return new MapX<K, V>();
	}
}
