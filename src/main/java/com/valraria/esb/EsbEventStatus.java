/*
 * Lists event processing states; each is stored as a one-character database code, with Initial
 * stored as a blank.
 */
package com.valraria.esb;

import net.java.dev.properties.jdbc.handlers.EnumHandlerInterface;

public enum EsbEventStatus implements EnumHandlerInterface {
	
	Initial(" "),
	Retry("R"),
	Processing("P"),
	Failed("F"),
	Disabled("D"),
	Success("S");

	private String _statusCode;

	EsbEventStatus(String statusCode) {
		_statusCode = statusCode;
	}

	@Override
	public String getDatabaseValue() {
		return _statusCode;
	}
	
	public String getStatusCode() {
		return _statusCode;
	}
	
}
