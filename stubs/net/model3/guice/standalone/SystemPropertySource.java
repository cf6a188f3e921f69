// Stand-in for net.model3.guice.standalone.SystemPropertySource (not served by any registry): settings read from the
// JVM's system properties.
package net.model3.guice.standalone;

import net.model3.guice.PropertySource;

public class SystemPropertySource implements PropertySource {
	@Override public String getProperty(String name) {
		return System.getProperty(name);
	}
}
