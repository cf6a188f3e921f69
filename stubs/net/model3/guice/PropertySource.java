// Stand-in for net.model3.guice.PropertySource (not served by any registry): a source of named settings.
package net.model3.guice;

public interface PropertySource {
	/** The value of the named setting, or null when it is not set. */
	String getProperty(String name);
}
