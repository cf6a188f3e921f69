// Stand-in for net.java.dev.properties.util.Utils (bean-properties, not served by any registry): helpers over properties and the current session.
package net.java.dev.properties.util;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.java.dev.properties.RProperty;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.InternalSession;

public class Utils {
	private Utils() {
	}

	/** The property's value as a collection: a collection value itself, a single value alone, null as empty. */
	@SuppressWarnings("unchecked")
	public static <T> Collection<T> getPropertyAsCollection(RProperty<? extends T> property) {
		Object value = property.get();
		if (value == null) {
			return Collections.emptyList();
		}
		if (value instanceof Collection) {
			return (Collection<T>) value;
		}
		return Collections.singletonList((T) value);
	}

	/** The beans of type with the given keys, loaded by the current session in few queries. */
	public static <T> List<T> batchLoad(Class<T> type, List<Object> ids) {
		return ((InternalSession) CurrentSession.get()).batchFetch(type, ids);
	}
}
