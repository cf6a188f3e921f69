// Stand-in for net.model3.servlet.HttpResponseException (not served by any registry): an unchecked failure carrying
// the HTTP status code to answer (or that was answered).
package net.model3.servlet;

public class HttpResponseException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final int _responseStatusCode;

	public HttpResponseException(int responseStatusCode) {
		this("HTTP status " + responseStatusCode, responseStatusCode);
	}

	public HttpResponseException(String message, int responseStatusCode) {
		super(message);
		_responseStatusCode = responseStatusCode;
	}

	public int getResponseStatusCode() {
		return _responseStatusCode;
	}
}
