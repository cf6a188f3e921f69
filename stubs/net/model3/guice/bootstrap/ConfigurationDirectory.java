// Stand-in for net.model3.guice.bootstrap.ConfigurationDirectory (not served by any registry): the injectable configuration directory.
package net.model3.guice.bootstrap;

import net.model3.newfile.Directory;

public class ConfigurationDirectory {
	private final Directory _directory;

	public ConfigurationDirectory(Directory directory) {
		_directory = directory;
	}

	public Directory get() {
		return _directory;
	}
}
