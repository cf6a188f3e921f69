// Stand-in for net.model3.guice.bootstrap.CacheDirectory (not served by any registry): the injectable cache directory.
package net.model3.guice.bootstrap;

import net.model3.newfile.Directory;

public class CacheDirectory {
	private final Directory _directory;

	public CacheDirectory(Directory directory) {
		_directory = directory;
	}

	public Directory get() {
		return _directory;
	}
}
