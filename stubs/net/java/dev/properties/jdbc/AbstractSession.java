// Stand-in for net.java.dev.properties.jdbc.AbstractSession (bean-properties, not served by any registry): session core: identity cache, second level cache lookups, key computation; subclasses do the fetching.
package net.java.dev.properties.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import com.google.inject.Inject;

import net.java.dev.properties.jdbc.cache.CacheEntryFetchByPk;
import net.java.dev.properties.jdbc.cache.NoopSecondLevelCache;
import net.java.dev.properties.jdbc.cache.SecondLevelCache;

public abstract class AbstractSession implements InternalSession {
	private final Map<CacheEntryFetchByPk, Object> _cache = new HashMap<CacheEntryFetchByPk, Object>();
	private final Map<Object, Object[]> _objectToPrimaryKey = new IdentityHashMap<Object, Object[]>();
	private SessionConfiguration _config;
	private SecondLevelCache _secondLevelCache = new NoopSecondLevelCache();

	protected AbstractSession() {
	}

	@Inject
	public void setConfig(SessionConfiguration config) {
		_config = config;
	}

	public SessionConfiguration getConfig() {
		if (_config == null) {
			throw new IllegalStateException("no SessionConfiguration was injected into " + getClass().getName());
		}
		return _config;
	}

	public void setSecondLevelCache(SecondLevelCache secondLevelCache) {
		_secondLevelCache = secondLevelCache == null ? new NoopSecondLevelCache() : secondLevelCache;
	}

	public SecondLevelCache getSecondLevelCache() {
		return _secondLevelCache;
	}

	protected abstract <T> T fetchByPKImpl(EntityPersister<T> persister, Object... primaryKeys);

	protected abstract <T> List<T> selectAllImpl(Class<T> type);

	protected abstract void commitImpl();

	public void commit() {
		commitImpl();
	}

	public Object[] getPrimaryKey(Object bean) {
		EntityPersister<?> persister = getConfig().getPersister(bean.getClass());
		if (persister == null) {
			throw new IllegalArgumentException(bean.getClass().getName() + " is not a mapped class");
		}
		return persister.getPrimaryKeyColumnValues(bean);
	}

	/** Key values as given: an Object[] passed alone is the key itself, and a mapped bean stands for its own key values. */
	Object[] flattenKey(Object[] keys) {
		if (keys.length == 1 && keys[0] instanceof Object[]) {
			keys = (Object[]) keys[0];
		}
		List<Object> flat = new ArrayList<Object>();
		for (Object key : keys) {
			if (key != null && getConfig().isEntity(key.getClass())) {
				flat.addAll(Arrays.asList(getPrimaryKey(key)));
			} else {
				flat.add(key);
			}
		}
		return flat.toArray();
	}

	public <T> T fetchByPK(Class<T> type, Object... primaryKeys) {
		Object[] key = flattenKey(primaryKeys);
		T bean = fetchFromCache(type, false, key);
		if (bean != null) {
			return bean;
		}
		CacheEntryFetchByPk entry = new CacheEntryFetchByPk(type, key);
		bean = _secondLevelCache.getEntity(entry, this);
		if (bean != null) {
			addToCache(bean);
			return bean;
		}
		if (_secondLevelCache.isFailedFetch(entry, this)) {
			return null;
		}
		EntityPersister<T> persister = getConfig().getPersister(type);
		if (persister == null) {
			throw new IllegalArgumentException(type.getName() + " is not a mapped class");
		}
		bean = fetchByPKImpl(persister, key);
		if (bean != null) {
			addToCache(bean);
		}
		_secondLevelCache.cacheEntity(new CacheEntryFetchByPk(type, key, bean));
		return bean;
	}

	@SuppressWarnings("unchecked")
	public <T> T fetchFromCache(Class<T> type, boolean secondLevel, Object... primaryKeys) {
		Object[] key = flattenKey(primaryKeys);
		CacheEntryFetchByPk entry = new CacheEntryFetchByPk(type, key);
		T bean = (T) _cache.get(entry);
		if (bean == null && secondLevel) {
			bean = _secondLevelCache.getEntity(entry, this);
			if (bean != null) {
				addToCache(bean);
			}
		}
		return bean;
	}

	/** Puts bean into the identity cache under its current key. */
	public void addToCache(Object bean) {
		Object[] key = getPrimaryKey(bean);
		_cache.put(new CacheEntryFetchByPk(bean.getClass(), key), bean);
		addToObjectToPrimaryKeyMap(bean, key);
	}

	protected void addToObjectToPrimaryKeyMap(Object bean, Object[] pks) {
		_objectToPrimaryKey.put(bean, pks);
	}

	/** The key bean was cached under, null when it is not cached. */
	protected Object[] getCachedPrimaryKey(Object bean) {
		return _objectToPrimaryKey.get(bean);
	}

	protected boolean isCached(Object bean) {
		return _objectToPrimaryKey.containsKey(bean);
	}

	protected void removeFromCache(Object bean) {
		Object[] key = _objectToPrimaryKey.remove(bean);
		if (key != null) {
			_cache.remove(new CacheEntryFetchByPk(bean.getClass(), key));
		}
	}

	/** Forgets every cached bean. */
	public void clear() {
		_cache.clear();
		_objectToPrimaryKey.clear();
	}

	public void clearMemoryState() {
		clear();
	}

	public <T> List<T> selectAll(Class<T> type) {
		List<T> list = _secondLevelCache.getSelectAll(type, this);
		if (list != null) {
			for (T bean : list) {
				if (!isCached(bean)) {
					addToCache(bean);
				}
			}
			return list;
		}
		list = selectAllImpl(type);
		_secondLevelCache.cacheSelectAll(type, list);
		return list;
	}

	/** The bean of the row rs is on: the cached one for its key, else a new one loaded from the row and cached. */
	@SuppressWarnings("unchecked")
	public <T> T load(EntityPersister<T> persister, ResultSet rs) throws SQLException {
		Object[] key = persister.readPrimaryKey(rs);
		T bean = (T) _cache.get(new CacheEntryFetchByPk(persister.getType(), key));
		if (bean == null) {
			bean = persister.newFromResultSet(rs);
			_cache.put(new CacheEntryFetchByPk(persister.getType(), key), bean);
			addToObjectToPrimaryKeyMap(bean, key);
		}
		return bean;
	}
}
