/*
 * An unchecked exception whose four constructors pass the message and cause straight to
 * RuntimeException, so methods can throw it without declaring it.
 */
package com.valraria.scanning.dao;

public class AuthorizationException extends RuntimeException {

	private static final long serialVersionUID = 8545539015067188329L;

	public AuthorizationException() {
		super();
	}

	public AuthorizationException(String message, Throwable cause) {
		super(message, cause);
	}

	public AuthorizationException(String message) {
		super(message);
	}

	public AuthorizationException(Throwable cause) {
		super(cause);
	}

}
