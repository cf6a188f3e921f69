// Stand-in for net.model3.guice.standalone.SystemPropertySource (not served by any registry): the system-property
// source the modules bind; nothing in this project reads a setting through it, so it has no members.
package net.model3.guice.standalone;

import net.model3.guice.PropertySource;

public class SystemPropertySource implements PropertySource {
}
