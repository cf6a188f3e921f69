// Stand-in for net.model3.guice.bootstrap.ProviderLogDirectory (not served by any registry): the default log
// directory, -Dlog.dir or else "logs" under the working directory; created if absent.
package net.model3.guice.bootstrap;

import com.google.inject.Provider;

import net.model3.newfile.Directory;

public class ProviderLogDirectory implements Provider<LogDirectory> {
	@Override public LogDirectory get() {
		Directory dir = new Directory(System.getProperty("log.dir", "logs"));
		dir.makeDirectories();
		return new LogDirectory(dir);
	}
}
