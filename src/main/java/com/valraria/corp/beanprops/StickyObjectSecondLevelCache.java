/*
 * Answers lookups for the fixed set of sticky classes from an in-memory StickyObjects snapshot and
 * sends everything else to a delegate cache. Each read method first calls hasStickyClassLoaded for
 * the requested class. When the snapshot holds that class, the answer comes from memory even if it
 * is null or empty; otherwise the delegate answers using the session. Every cache and evict call
 * goes straight to the delegate, so writes never change the snapshot.
 */
package com.valraria.corp.beanprops;

import com.google.inject.Inject;

import java.util.List;

import net.java.dev.properties.IndexedProperty;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.jdbc.Session;
import net.java.dev.properties.jdbc.cache.CacheEntryFetchByPk;
import net.java.dev.properties.jdbc.cache.SecondLevelCache;
import net.model3.lang.ThreadScheduler;
import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;

public class StickyObjectSecondLevelCache implements SecondLevelCache {

    static Logger logger = LoggerHelper.getLogger();
    final StickyObjectsDelegateCache _delegate;
    final StickyObjects _stickyObjects;
    
    /**
     * Starts with an empty StickyObjects that holds no class, so every lookup goes to the delegate
     * unless that instance is loaded later.
     */
    @Inject
    public StickyObjectSecondLevelCache(StickyObjectsDelegateCache delegate, ThreadScheduler scheduler) {
        this(delegate, new StickyObjects());
    }

    public StickyObjectSecondLevelCache(StickyObjectsDelegateCache delegate, StickyObjects stickyObjects) {
        _delegate = delegate;
        _stickyObjects = stickyObjects;
        // Runs once per construction; it only logs and never stops the cache from being built.
        logUseDirtyCheckEqualsFalseWarning();
    }
    
    /**
     * For a loaded sticky class, a fetch counts as failed exactly when the snapshot has no entity
     * under that class and primary key; the delegate is not asked.
     */
    public boolean isFailedFetch(CacheEntryFetchByPk cacheEntryFetchByPk, Session session) {
        StickyObjects stickyCache = _stickyObjects;
        if (stickyCache.hasStickyClassLoaded(cacheEntryFetchByPk.getCacheClass())) {
            return stickyCache.getEntity(cacheEntryFetchByPk) == null;
        }
        return _delegate.isFailedFetch(cacheEntryFetchByPk, session);
    }

    /** Warn developers to set useDirtyChecking=false for any sticky class. */
    private void logUseDirtyCheckEqualsFalseWarning() {
        // Reads each sticky class's bean context from the shared BeanContainer and logs one
        // warning for each class that still has dirty checking on.
        for (Class stickyClass : StickyObjects.getStickyClasses()) {
            if (BeanContainer.get().getContext(stickyClass).useDirtyChecking()) {
                logger.warn("{} must have annotation of @Table(useDirtyChecking=false)", stickyClass);
            }
        }
    }

    /**
     * The sticky test uses the runtime class of the property's owner bean, so an owner of a loaded
     * sticky class gets its list built from memory by StickyObjects.
     */
    public <T> List<T> getIndexedProperty(IndexedProperty property, Session session) {
        StickyObjects stickyCache = _stickyObjects;
        // when present in cache return them
        if (stickyCache.hasStickyClassLoaded(property.getParent().getClass())) {
            List<T> list = stickyCache.getIndexedProperty(property);
            return list;

        } else {
            // otherwise, defer to delegating shared cache strategy
            return _delegate.getIndexedProperty(property, session);
        }
    }

    /**
     * Returns whatever the snapshot maps to this class and key, including null, with no fallback
     * to the delegate.
     */
    public <T> T getEntity(CacheEntryFetchByPk cacheEntryFetchByPk,Session session) {
        StickyObjects stickyCache = _stickyObjects;
        // when present in cache return them
        if (stickyCache.hasStickyClassLoaded(cacheEntryFetchByPk.getCacheClass())) {
            T entity = stickyCache.getEntity(cacheEntryFetchByPk);
            return entity;
            
        } else {
            // otherwise, defer to delegating shared cache strategy
            return _delegate.getEntity(cacheEntryFetchByPk, session);
        }
    }

    /**
     * A loaded sticky class gets the snapshot's own list instance, so a caller that changes it
     * changes the snapshot.
     */
    public <T> List<T> getSelectAll(Class<T> type, Session session) {
        StickyObjects stickyCache = _stickyObjects;
        // when present in cache return them
        if (stickyCache.hasStickyClassLoaded(type)) {
            List<T> list = stickyCache.selectAll(type);
            return list;

        } else {
            // otherwise, defer to delegating shared cache strategy
            return _delegate.getSelectAll(type, session);
            
        }
    }
    
    /**
     * Only the delegate is evicted; entries for sticky classes stay in the snapshot.
     */
    public void evictSelectAll(Class<?> cacheClass) {
        _delegate.evictSelectAll(cacheClass);
    }

    public void evictIndexedProperty(IndexedProperty property) {
        _delegate.evictIndexedProperty(property);
    }

    public void evictEntity(Class<?> cacheClass, Object[] key) {
        _delegate.evictEntity(cacheClass, key);
    }

    public void evictAll() {
        _delegate.evictAll();
    }

    public <T> void cacheSelectAll(Class<T> type, List<T> list) {
        _delegate.cacheSelectAll(type, list);
    }

    public <T> void cacheIndexedProperty(IndexedProperty<T> property, List<T> list) {
        _delegate.cacheIndexedProperty(property, list);
    }

    public void cacheEntity(Object[] key, Object value) {
        _delegate.cacheEntity(key, value);
    }

    public void cacheEntity(CacheEntryFetchByPk cacheEntryFetchByPk) {
        _delegate.cacheEntity(cacheEntryFetchByPk);
    }


}
