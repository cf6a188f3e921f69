// Stand-in for net.model3.guice.bootstrap.LogDirectory (not served by any registry): the injectable log directory,
// with its "archives" subdirectory for rolled-over logs.
package net.model3.guice.bootstrap;

import net.model3.newfile.Directory;

public class LogDirectory {
	private final Directory _directory;

	public LogDirectory(Directory directory) {
		_directory = directory;
	}

	public Directory get() {
		return _directory;
	}

	/** The "archives" subdirectory of the log directory, created if absent. */
	public static Directory getArchivesDir(LogDirectory logDirectory) {
		Directory archives = logDirectory.get().subDirectory("archives");
		archives.makeDirectories();
		return archives;
	}
}
