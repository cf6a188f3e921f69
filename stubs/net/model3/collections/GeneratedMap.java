// Stand-in for net.model3.collections.GeneratedMap (not served by any registry): a HashMap whose get() creates, stores and returns a value for a missing key.
package net.model3.collections;

import java.util.HashMap;

public class GeneratedMap<K, V> extends HashMap<K, V> {
	private static final long serialVersionUID = 1L;

	public interface Factory<K> {
		Object get(K key);
	}

	private Factory<K> _valueFactory;

	public void setValueFactory(Factory<K> valueFactory) {
		_valueFactory = valueFactory;
	}

	/** Makes the value for a missing key: by the value factory, unless a subclass overrides this. */
	@SuppressWarnings("unchecked")
	public V generate(K key) {
		if (_valueFactory == null) throw new IllegalStateException("no value factory for GeneratedMap");
		return (V) _valueFactory.get(key);
	}

	@SuppressWarnings("unchecked")
	@Override public V get(Object key) {
		if (!containsKey(key)) put((K) key, generate((K) key));
		return super.get(key);
	}
}
