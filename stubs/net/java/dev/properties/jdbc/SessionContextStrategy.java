// Stand-in for net.java.dev.properties.jdbc.SessionContextStrategy (bean-properties, not served by any registry): decides which session is the current one.
package net.java.dev.properties.jdbc;

import com.google.inject.ImplementedBy;

@ImplementedBy(ThreadLocalSessionContextStrategy.class)
public interface SessionContextStrategy {
	/** The current session; with create, a new one when there is none. */
	Session currentSession(boolean create);

	/** Forgets session (it is being closed). */
	void close(Session session);
}
