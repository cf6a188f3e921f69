// Stand-in for net.model3.guice.bootstrap.ApplicationName (not served by any registry): the application's name
// (used e.g. to name its log files).
package net.model3.guice.bootstrap;

public class ApplicationName {
	private final String _name;

	public ApplicationName(String name) {
		_name = name;
	}

	public String get() {
		return _name;
	}
}
