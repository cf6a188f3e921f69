// Stand-in for net.java.dev.properties.jdbc.cache.NoopSecondLevelCache (bean-properties, not served by any registry): a second level cache that keeps nothing.
package net.java.dev.properties.jdbc.cache;

import java.util.List;

import net.java.dev.properties.IndexedProperty;
import net.java.dev.properties.jdbc.Session;

@SuppressWarnings("rawtypes")
public class NoopSecondLevelCache implements SecondLevelCache {
	public boolean isFailedFetch(CacheEntryFetchByPk cacheEntryFetchByPk, Session session) {
		return false;
	}

	public <T> T getEntity(CacheEntryFetchByPk cacheEntryFetchByPk, Session session) {
		return null;
	}

	public void cacheEntity(CacheEntryFetchByPk cacheEntryFetchByPk) {
	}

	public void cacheEntity(Object[] key, Object value) {
	}

	public void evictEntity(Class<?> cacheClass, Object[] key) {
	}

	public <T> List<T> getSelectAll(Class<T> type, Session session) {
		return null;
	}

	public <T> void cacheSelectAll(Class<T> type, List<T> list) {
	}

	public void evictSelectAll(Class<?> cacheClass) {
	}

	public <T> List<T> getIndexedProperty(IndexedProperty property, Session session) {
		return null;
	}

	public <T> void cacheIndexedProperty(IndexedProperty<T> property, List<T> list) {
	}

	public void evictIndexedProperty(IndexedProperty property) {
	}

	public void evictAll() {
	}
}
