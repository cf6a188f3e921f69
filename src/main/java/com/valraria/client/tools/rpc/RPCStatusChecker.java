package com.valraria.client.tools.rpc;

import com.valraria.client.tools.ServerUrlProvider;
import com.valraria.client.tools.http.ServerUnavailableException;
import com.valraria.client.tools.login.NotAuthorizedException;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.nio.charset.StandardCharsets;

/**
 * Checks before a remote call that the client knows a server to call (whether the login is valid
 * is left to the server to answer), and turns the HTTP status of the answer into the exception the
 * client handles: 401, 403 and 440 (session expired) mean the login is not valid, 5xx means the
 * server is unavailable, any other non-2xx status is an RPCException.
 */
@Singleton
public class RPCStatusChecker {
    /**
     * At most 200 bytes of the response body go into an exception message.
     */
    static final int MAX_BODY_IN_MESSAGE = 200;

    @Inject ServerUrlProvider _serverUrlProvider;

    public void validateClientStatus() {
        if( _serverUrlProvider.get() == null ) {
            throw new ServerUnavailableException("no server url is configured");
        }
    }

    public void processHttpStatus(int status, byte[] data) {
        // Any 2xx status passes, including one with an empty body.
        if( status >= 200 && status < 300 ) return;

        String message = "HTTP status " + status + describe(data);
        if( status == 401 || status == 403 || status == 440 ) {
            throw new NotAuthorizedException(message);
        } else if( status >= 500 ) {
            throw new ServerUnavailableException(message);
        } else {
            throw new RPCException(message);
        }
    }

    static String describe(byte[] data) {
        // A null, empty or whitespace-only body adds nothing, so the message is just "HTTP status
        // 404".
        if( data == null || data.length == 0 ) return "";
        // A cut at 200 bytes can split a multi-byte UTF-8 character; the decoder replaces the
        // partial character instead of failing.
        String body = new String(data, 0, Math.min(data.length, MAX_BODY_IN_MESSAGE), StandardCharsets.UTF_8).trim();
        return body.isEmpty() ? "" : " - " + body;
    }
}
