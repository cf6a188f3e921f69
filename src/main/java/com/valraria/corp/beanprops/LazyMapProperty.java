/*
 * Keeps a map property filled on first read: when no map is stored, get() creates an empty one,
 * passes it to init for a subclass to fill, then stores it with set, so later reads and get(key)
 * reuse that same instance.
 */
package com.valraria.corp.beanprops;

import java.util.Map;

import net.java.dev.properties.container.ObservableProperty;
import net.model3.collections.MapX;

public class LazyMapProperty<K, V> extends ObservableProperty<Map<K, V>> {
    
    private static final long serialVersionUID = 5213285160503257652L;

    @Override
    public Map<K, V> get() {
        Map<K, V> map = super.get();
        if (map == null) {
            map = MapX.create();
            init(map);
            set(map);
        }
        return map;
    }
    
    /** Override to initialize a new map. */
    public void init(Map<K, V> map) {}
    
    public V get(K key) {
        return get().get(key);
    }
}
