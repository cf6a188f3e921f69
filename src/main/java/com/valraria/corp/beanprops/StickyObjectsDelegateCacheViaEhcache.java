/*
 * Delegate cache backed by the library's EHcacheSecondLevelCache and configured once, when the
 * injector builds it. The constructor makes sure an ehcache.xml exists in the configuration
 * directory, initializes the wrapped cache from that file, and applies the timeout from the server
 * configuration. Each method then forwards its call unchanged to the wrapped cache.
 */
package com.valraria.corp.beanprops;

import com.valraria.scanning.app.server.ServerAppConfig;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

import net.java.dev.properties.IndexedProperty;
import net.java.dev.properties.jdbc.Session;
import net.java.dev.properties.jdbc.SessionConfiguration;
import net.java.dev.properties.jdbc.cache.CacheEntryFetchByPk;
import net.java.dev.properties.jdbc.cache.EHcacheSecondLevelCache;
import net.java.dev.properties.jdbc.cache.SecondLevelCache;
import net.model3.guice.bootstrap.ConfigurationDirectory;
import net.model3.lang.ClassX;
import net.model3.newfile.Directory;
import net.model3.newfile.File;

/**
 * Bound as a singleton, so the injector builds this object, and configures the wrapped cache, only
 * once.
 */
@Singleton
public class StickyObjectsDelegateCacheViaEhcache implements StickyObjectsDelegateCache {

    /**
     * The wrapped cache, already initialized and given its timeout before the constructor returns.
     */
    SecondLevelCache _delegate;
    
    /**
     * WARNING: there must be only ONE of these.
     */
    @Inject
    private StickyObjectsDelegateCacheViaEhcache(EHcacheSecondLevelCache delegate, ConfigurationDirectory configurationDirectory, ServerAppConfig appConfig, SessionConfiguration sessionConfiguration) {
        // The file lives in the configured directory, so it can be edited there between runs.
        Directory sessionsDirectory = configurationDirectory.get();
        File ehcachexml = sessionsDirectory.file("ehcache.xml");
        // The bundled ehcache.xml resource is copied only when no file exists, so an existing or
        // edited file is never overwritten.
        if (!ehcachexml.exists()) {
            ehcachexml.write(ClassX.getResourceAsStream("ehcache.xml"));
        }
        // init runs before the timeout is set and before the field is assigned, so the forwarding
        // methods never see an uninitialized cache.
        delegate.init(ehcachexml.toURL());
        delegate.setCacheEntryTimeout(appConfig.getSecondLevelCacheTimeout());
        _delegate = delegate;        
    }

    public boolean isFailedFetch(CacheEntryFetchByPk cacheEntryFetchByPk, Session session) {
        return _delegate.isFailedFetch(cacheEntryFetchByPk, session);
    }

    public <T> List<T> getSelectAll(Class<T> type, Session session) {
        return _delegate.getSelectAll(type, session);
    }

    public <T> List<T> getIndexedProperty(IndexedProperty property, Session session) {
        return _delegate.getIndexedProperty(property, session);
    }

    public <T> T getEntity(CacheEntryFetchByPk cacheEntryFetchByPk, Session session) {
        return _delegate.getEntity(cacheEntryFetchByPk, session);
    }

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
