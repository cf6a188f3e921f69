// Stand-in for net.java.dev.properties.container.BeanContainer (bean-properties, not served by any registry): binds beans' property fields to their metadata and holds the bean metadata and event switches.
package net.java.dev.properties.container;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.inject.ProvidedBy;

import net.java.dev.properties.BaseProperty;
import net.java.dev.properties.events.PropertyListener;

@ProvidedBy(BeanContainer.Provider.class)
public class BeanContainer {
	private static final BeanContainer INSTANCE = new BeanContainer();
	private static final Map<Class<?>, BeanContext<?>> CONTEXTS = new ConcurrentHashMap<>();
	private static final ThreadLocal<int[]> SUPPRESSION = ThreadLocal.withInitial(() -> new int[1]);
	private static final List<PropertyListener> LISTENERS = new CopyOnWriteArrayList<>();

	/** Lets Guice hand out the one container. */
	public static class Provider implements com.google.inject.Provider<BeanContainer> {
		public BeanContainer get() {
			return INSTANCE;
		}
	}

	private BeanContainer() {
	}

	public static BeanContainer get() {
		return INSTANCE;
	}

	/** Gives every property field of bean its metadata and its owner; call it from each constructor. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void bind(Object bean) {
		BeanContext<?> context = INSTANCE.getContext(bean.getClass());
		for (PropertyContext<?> pc : context.getBindableContexts()) {
			try {
				BaseProperty p = (BaseProperty) pc.getField().get(bean);
				if (p != null) {
					p.setContext(pc);
					p.setParent(bean);
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public <T> BeanContext<T> getContext(Class<T> type) {
		BeanContext<T> context = (BeanContext<T>) CONTEXTS.get(type);
		if (context == null) {
			context = new BeanContext<T>(type);
			BeanContext<T> other = (BeanContext<T>) CONTEXTS.putIfAbsent(type, context);
			if (other != null) {
				context = other;
			}
		}
		return context;
	}

	@SuppressWarnings("unchecked")
	public <T> BeanContext<T> getContext(T bean) {
		return getContext((Class<T>) bean.getClass());
	}

	/** Runs task with no property events (listeners, bidirectional updates) fired on this thread. */
	public void doWithEventSuppression(Runnable task) {
		int[] depth = SUPPRESSION.get();
		depth[0]++;
		try {
			task.run();
		} finally {
			depth[0]--;
		}
	}

	public static boolean isEventSuppressed() {
		return SUPPRESSION.get()[0] > 0;
	}

	/** Listener told of changes of every observable property. */
	public void addListener(PropertyListener listener) {
		LISTENERS.add(listener);
	}

	static void fireGlobal(BaseProperty<?> source, Object oldValue, Object newValue, int sequence) {
		for (PropertyListener l : LISTENERS) {
			l.propertyChanged(source, oldValue, newValue, sequence);
		}
	}
}
