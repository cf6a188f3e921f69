package com.valraria.client.tools.login;

/**
 * The server refused the request because the client has no valid login, or the login lacks the
 * rights for it.
 */
public class NotAuthorizedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked. LoginPopup.isValid catches it and treats the session as invalid.
     */
    public NotAuthorizedException(String message) {
        super(message);
    }
}
