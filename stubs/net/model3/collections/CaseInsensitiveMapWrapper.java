// Stand-in for net.model3.collections.CaseInsensitiveMapWrapper (not served by any registry): a map with string keys looked up without regard to case.
package net.model3.collections;

import java.util.TreeMap;

public class CaseInsensitiveMapWrapper<V> extends TreeMap<String, V> {
	private static final long serialVersionUID = 1L;

	public CaseInsensitiveMapWrapper() {
		super(String.CASE_INSENSITIVE_ORDER);
	}

	public static <V> CaseInsensitiveMapWrapper<V> create() {
		return new CaseInsensitiveMapWrapper<V>();
	}
}
