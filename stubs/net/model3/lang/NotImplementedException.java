// Stand-in for net.model3.lang.NotImplementedException (not served by any registry): thrown by code paths not written yet.
package net.model3.lang;

public class NotImplementedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public NotImplementedException() {
		super("not implemented");
	}
}
