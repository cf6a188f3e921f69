// Stand-in for net.java.dev.properties.jdbc.ThreadLocalSessionContextStrategy (bean-properties, not served by any registry): one SessionImpl per thread.
package net.java.dev.properties.jdbc;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;

@Singleton
public class ThreadLocalSessionContextStrategy implements SessionContextStrategy {
	private final ThreadLocal<Session> _sessions = new ThreadLocal<Session>();
	private final Injector _injector;

	@Inject
	public ThreadLocalSessionContextStrategy(Injector injector) {
		_injector = injector;
	}

	public ThreadLocal<Session> getSessionThreadLocal() {
		return _sessions;
	}

	public Session currentSession(boolean create) {
		Session session = _sessions.get();
		if (session == null && create) {
			session = _injector.getInstance(SessionImpl.class);
			_sessions.set(session);
		}
		return session;
	}

	public void close(Session session) {
		if (_sessions.get() == session) {
			_sessions.remove();
		}
	}
}
