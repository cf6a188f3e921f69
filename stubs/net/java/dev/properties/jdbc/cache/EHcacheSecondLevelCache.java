// Stand-in for net.java.dev.properties.jdbc.cache.EHcacheSecondLevelCache (bean-properties, not served by any registry): second level cache over ehcache 2, one cache per bean class.
package net.java.dev.properties.jdbc.cache;

import java.net.URL;
import java.util.Arrays;
import java.util.List;

import net.java.dev.properties.IndexedProperty;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Session;
import net.model3.lang.TimeDuration;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class EHcacheSecondLevelCache implements SecondLevelCache {
	private static final String SELECT_ALL = "selectAll";

	private CacheManager _manager;
	/** Time to live in seconds for classes without their own @Table cacheTimeout; null keeps the ehcache.xml setting. */
	private Integer _timeToLive;

	/** Starts the cache manager from an ehcache.xml; class caches are made from its default cache. */
	public void init(URL configuration) {
		_manager = CacheManager.newInstance(configuration);
	}

	public void setCacheEntryTimeout(TimeDuration timeout) {
		_timeToLive = timeout == null ? null : (int) (timeout.inMilliseconds() / 1000);
	}

	private CacheManager manager() {
		if (_manager == null) {
			throw new IllegalStateException("EHcacheSecondLevelCache.init was not called");
		}
		return _manager;
	}

	private Ehcache cache(Class<?> type) {
		return manager().addCacheIfAbsent(type.getName());
	}

	private Integer timeToLive(Class<?> type) {
		Table table = type.getAnnotation(Table.class);
		if (table != null && !table.cacheTimeout().isEmpty()) {
			return (int) (new TimeDuration(table.cacheTimeout()).inMilliseconds() / 1000);
		}
		return _timeToLive;
	}

	private void put(Class<?> type, Object key, Object value) {
		Integer ttl = timeToLive(type);
		if (ttl != null && ttl <= 0) {
			return;
		}
		Element element = new Element(key, value);
		if (ttl != null) {
			element.setTimeToLive(ttl);
		}
		cache(type).put(element);
	}

	private Element element(Class<?> type, Object key) {
		return cache(type).get(key);
	}

	public boolean isFailedFetch(CacheEntryFetchByPk entry, Session session) {
		Element element = element(entry.getCacheClass(), entry);
		return element != null && element.getObjectValue() == null;
	}

	public <T> T getEntity(CacheEntryFetchByPk entry, Session session) {
		Element element = element(entry.getCacheClass(), entry);
		return element == null ? null : (T) element.getObjectValue();
	}

	public void cacheEntity(CacheEntryFetchByPk entry) {
		put(entry.getCacheClass(), entry, entry.getValue());
	}

	public void cacheEntity(Object[] key, Object value) {
		put(value.getClass(), new CacheEntryFetchByPk(value.getClass(), key), value);
	}

	public void evictEntity(Class<?> cacheClass, Object[] key) {
		cache(cacheClass).remove(new CacheEntryFetchByPk(cacheClass, key));
	}

	public <T> List<T> getSelectAll(Class<T> type, Session session) {
		Element element = element(type, SELECT_ALL);
		return element == null ? null : (List<T>) element.getObjectValue();
	}

	public <T> void cacheSelectAll(Class<T> type, List<T> list) {
		put(type, SELECT_ALL, list);
	}

	public void evictSelectAll(Class<?> cacheClass) {
		cache(cacheClass).remove(SELECT_ALL);
	}

	private static List<Object> indexedKey(IndexedProperty property, Session session) {
		Object parent = property.getParent();
		return Arrays.asList(property.getContext().getName(),
				new CacheEntryFetchByPk(parent.getClass(), session.getPrimaryKey(parent)));
	}

	public <T> List<T> getIndexedProperty(IndexedProperty property, Session session) {
		Element element = element(property.getParent().getClass(), indexedKey(property, session));
		return element == null ? null : (List<T>) element.getObjectValue();
	}

	public <T> void cacheIndexedProperty(IndexedProperty<T> property, List<T> list) {
		put(property.getParent().getClass(), indexedKey(property, CurrentSession.get()), list);
	}

	public void evictIndexedProperty(IndexedProperty property) {
		cache(property.getParent().getClass()).remove(indexedKey(property, CurrentSession.get()));
	}

	public void evictAll() {
		manager().clearAll();
	}
}
