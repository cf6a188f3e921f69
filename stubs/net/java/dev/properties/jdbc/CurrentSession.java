// Stand-in for net.java.dev.properties.jdbc.CurrentSession (bean-properties, not served by any registry): the current session, as given by the injected SessionContextStrategy.
package net.java.dev.properties.jdbc;

import net.model3.guice.DependencyInjector;

public class CurrentSession {
	private CurrentSession() {
	}

	/** The current session, opened when there is none. */
	public static Session get() {
		return get(true);
	}

	public static Session get(boolean create) {
		return getSessionContextStrategy().currentSession(create);
	}

	public static SessionContextStrategy getSessionContextStrategy() {
		return DependencyInjector.get().getInstance(SessionContextStrategy.class);
	}
}
