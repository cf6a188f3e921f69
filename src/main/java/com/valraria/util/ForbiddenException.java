/*
 * HttpResponseException fixed at status 403, Forbidden, built with or without a message.
 */
package com.valraria.util;

import net.model3.servlet.HttpResponseException;

public class ForbiddenException extends HttpResponseException {
    private static final long serialVersionUID = 4416694899424201694L;

    public ForbiddenException() {
        super(403);
    }

    public ForbiddenException(String message) {
        super(message, 403);
    }
}
