// Stand-in for net.model3.guice.PropertySource (not served by any registry): a source of named settings (bound by
// the modules, read by nothing in this project, so it declares no members).
package net.model3.guice;

public interface PropertySource {
}
