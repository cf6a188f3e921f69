package com.valraria.client.tools;

import com.google.inject.Singleton;

/**
 * The id of the server session this client is logged in with; an empty string until a login sets
 * it, so callers can test it with isBlank without a null check.
 */
@Singleton
public class SessionIdProvider {
    /**
     * Volatile, so a session id set on one thread is seen by readers on other threads.
     */
    private volatile String _sessionId = "";

    public String get() {
        return _sessionId;
    }

    public void set(String sessionId) {
        // Null is stored as an empty string, so get() never returns null.
        _sessionId = sessionId == null ? "" : sessionId;
    }
}
