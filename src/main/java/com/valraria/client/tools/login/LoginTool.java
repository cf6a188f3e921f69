package com.valraria.client.tools.login;

import com.valraria.client.tools.rpc.RPCAction;
import com.valraria.client.tools.rpc.RPCClientInterface;
import com.valraria.corp.Login;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Talks to the server about logins.
 */
@Singleton
public class LoginTool {

    @Inject RPCClientInterface _client;

    /**
     * The login name of the user the session belongs to, null when the server has no such login.
     */
    public String getUserLoginName(String sessionId) {
        return _client.execute(new GetUserLoginName(sessionId));
    }

    /**
     * Sent to the server by serialization, so its only state is the session id field.
     */
    static class GetUserLoginName extends RPCAction {
        private static final long serialVersionUID = 1L;
        private final String _sessionId;

        GetUserLoginName(String sessionId) {
            super("getUserLoginName");
            _sessionId = sessionId;
        }

        @Override
        protected Object executeImpl() {
            // The session id is the Login's primary key. An unknown id yields null rather than an
            // exception.
            Login login = Login.fetchByPk(_sessionId);
            return login == null ? null : login.getUser().getLoginName();
        }
    }
}
