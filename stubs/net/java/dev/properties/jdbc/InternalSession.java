// Stand-in for net.java.dev.properties.jdbc.InternalSession (bean-properties, not served by any registry): session operations used by the mapping layer.
package net.java.dev.properties.jdbc;

import java.util.List;

public interface InternalSession extends Session {
	/** The cached bean for the key, looking in the second level cache too when secondLevel is set; null when not cached. */
	<T> T fetchFromCache(Class<T> type, boolean secondLevel, Object... primaryKeys);

	/** Changes made until the matching pop do not mark beans as dirty. */
	void pushDirtyCheckingSuspension();

	void popDirtyCheckingSuspension();

	/** Forgets every cached bean. */
	void clearMemoryState();

	/** Loads the beans with the given keys (a value, or an Object[] for composite keys) in few queries. */
	<T> List<T> batchFetch(Class<T> type, List<Object> mashedPrimaryKeys);
}
