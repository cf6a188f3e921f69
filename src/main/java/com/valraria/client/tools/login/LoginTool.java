package com.valraria.client.tools.login;

import com.google.inject.Singleton;

/**
 * Talks to the server about logins.
 */
@Singleton
public class LoginTool {

    /**
     * The login name of the user the session belongs to.
     */
    public String getUserLoginName(String sessionId) {
        throw new UnsupportedOperationException("not written yet");
    }
}
