/*
 * Delegate cache that keeps nothing: each get returns null, isFailedFetch returns false, and each
 * cache or evict call does nothing. Behind StickyObjectSecondLevelCache, every lookup for a class
 * that is not sticky therefore misses.
 */
package com.valraria.corp.beanprops;

import com.google.inject.Singleton;

import java.util.List;

import net.java.dev.properties.IndexedProperty;
import net.java.dev.properties.jdbc.Session;
import net.java.dev.properties.jdbc.cache.CacheEntryFetchByPk;

/**
 * Bound as a singleton, so the injector hands out one shared stateless instance.
 */
@Singleton
public class StickyObjectsDelegateCacheNoop implements StickyObjectsDelegateCache {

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
