package com.valraria.corp.beanprops;

import com.google.inject.ImplementedBy;

import net.java.dev.properties.jdbc.cache.SecondLevelCache;

/**
 * Cache everything *-other*-than a static collection.
 */
@ImplementedBy(StickyObjectsDelegateCacheViaEhcache.class)
public interface StickyObjectsDelegateCache extends SecondLevelCache {

}
