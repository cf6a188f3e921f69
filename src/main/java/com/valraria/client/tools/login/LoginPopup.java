package com.valraria.client.tools.login;

import com.valraria.client.tools.SessionIdProvider;
import com.valraria.scanning.dao.ClientScanningDao;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import javax.swing.JOptionPane;

import net.model3.lang.StringX;
import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;

/**
 * Makes sure the user has a valid login, asking for credentials when needed: a security token,
 * which the server resolves into a Login whose id (the token) is the session id.
 */
@Singleton
public class LoginPopup {
    private static final Logger logger = LoggerHelper.getLogger();

    public interface CallBack {
        void loggedIn(String sessionId);

        void cancelled();
    }

    @Inject SessionIdProvider _sessionIdProvider;
    @Inject LoginTool _loginTool;
    @Inject ClientScanningDao _dao;

    /**
     * Calls back loggedIn with the session id once the user has a valid login, or cancelled if the
     * user gives up.
     */
    public void withValidLogin(CallBack callBack) {
        String sessionId = _sessionIdProvider.get();
        if( StringX.isNotBlank(sessionId) ) {
            if( isValid(sessionId) ) {
                callBack.loggedIn(sessionId);
                return;
            }
            // A stored session the server no longer accepts is cleared before prompting, so
            // cancelling the prompt leaves no stale id behind.
            _sessionIdProvider.set("");
        }
        String message = "Security token:";
        // The loop ends, and cancelled is called, when the dialog is cancelled or the entered
        // token is blank. A rejected token prompts again with a warning message.
        for( String token; (token = askForToken(message)) != null && StringX.isNotBlank(token); ) {
            try {
                // Whitespace around the entered token is dropped before the server resolves it.
                sessionId = _dao.resolveSecurityToken(token.trim()).getToken();
            } catch( RuntimeException e ) {
                logger.warn("security token not accepted", e);
                message = "The token was not accepted. Security token:";
                continue;
            }
            _sessionIdProvider.set(sessionId);
            callBack.loggedIn(sessionId);
            return;
        }
        callBack.cancelled();
    }

    /**
     * Only NotAuthorizedException means invalid here; any other exception propagates out of
     * withValidLogin.
     */
    boolean isValid(String sessionId) {
        try {
            return _loginTool.getUserLoginName(sessionId) != null;
        } catch( NotAuthorizedException e ) {
            return false;
        }
    }

    /**
     * The token the user enters, null when the dialog is cancelled.
     */
    String askForToken(String message) {
        return JOptionPane.showInputDialog(null, message, "Sign in", JOptionPane.QUESTION_MESSAGE);
    }
}
