package com.valraria.client.tools.http;

/**
 * The server could not be reached or answered with a server error; the request may succeed if it
 * is tried again later.
 */
public class ServerUnavailableException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so it passes through RPCClientInterface.execute without being declared.
     */
    public ServerUnavailableException(String message) {
        super(message);
    }
}
