package com.valraria.client.tools.login;

import com.google.inject.Singleton;

/**
 * Makes sure the user has a valid login, asking for credentials when needed.
 */
@Singleton
public class LoginPopup {

    public interface CallBack {
        void loggedIn(String sessionId);

        void cancelled();
    }

    /**
     * Calls back loggedIn with the session id once the user has a valid login, or cancelled if the
     * user gives up.
     */
    public void withValidLogin(CallBack callBack) {
        throw new UnsupportedOperationException("not written yet");
    }
}
