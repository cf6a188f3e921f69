package com.valraria.client.tools.rpc;

/**
 * A remote action ran on the server and failed there; the cause is the server's exception.
 */
public class RPCException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * No cause. RPCStatusChecker uses this for an unexpected HTTP status.
     */
    public RPCException(String message) {
        super(message);
    }

    /**
     * The cause carries the exception the server returned.
     */
    public RPCException(String message, Throwable cause) {
        super(message, cause);
    }
}
