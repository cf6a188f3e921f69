// Stand-in for net.model3x.datafeed.DataFeedService (not served by any registry): one shared live list per bean class, written from this project's callers.
package net.model3x.datafeed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;

import com.google.inject.Singleton;

@Singleton
public class DataFeedService {

	private final Map<Class<?>, EventList<?>> _feeds = new ConcurrentHashMap<Class<?>, EventList<?>>();

	public boolean hasDataFeed(Class<?> type) {
		return _feeds.containsKey(type);
	}

	/** The feed of type, or null when there is none. */
	public <T> EventList<T> getDataFeed(Class<T> type) {
		return getDataFeed(type, false);
	}

	/** The feed of type; when there is none, a new empty one is made if create, else null. */
	@SuppressWarnings("unchecked")
	public <T> EventList<T> getDataFeed(Class<T> type, boolean create) {
		if (create)
			return (EventList<T>) _feeds.computeIfAbsent(type, t -> new BasicEventList<T>());
		return (EventList<T>) _feeds.get(type);
	}
}
