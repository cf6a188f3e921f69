// Stand-in for net.java.dev.properties.jdbc.cache.SecondLevelCache (bean-properties, not served by any registry): a cache of beans shared by sessions.
package net.java.dev.properties.jdbc.cache;

import java.util.List;

import net.java.dev.properties.IndexedProperty;
import net.java.dev.properties.jdbc.Session;

@SuppressWarnings("rawtypes")
public interface SecondLevelCache {
	/** True when a fetch of this key is known to have found nothing. */
	boolean isFailedFetch(CacheEntryFetchByPk cacheEntryFetchByPk, Session session);

	/** The cached bean, null when not cached. */
	<T> T getEntity(CacheEntryFetchByPk cacheEntryFetchByPk, Session session);

	/** Caches the entry's value (a null value records a failed fetch). */
	void cacheEntity(CacheEntryFetchByPk cacheEntryFetchByPk);

	void cacheEntity(Object[] key, Object value);

	void evictEntity(Class<?> cacheClass, Object[] key);

	/** The cached result of selectAll, null when not cached. */
	<T> List<T> getSelectAll(Class<T> type, Session session);

	<T> void cacheSelectAll(Class<T> type, List<T> list);

	void evictSelectAll(Class<?> cacheClass);

	/** The cached content of a list property, null when not cached. */
	<T> List<T> getIndexedProperty(IndexedProperty property, Session session);

	<T> void cacheIndexedProperty(IndexedProperty<T> property, List<T> list);

	void evictIndexedProperty(IndexedProperty property);

	void evictAll();
}
