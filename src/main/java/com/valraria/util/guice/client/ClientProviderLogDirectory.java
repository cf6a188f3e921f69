/*
 * Supplies the log directory as a logs subfolder of the injected configuration directory, creating
 * a new LogDirectory on each get call.
 */
package com.valraria.util.guice.client;

import com.google.inject.Inject;
import com.google.inject.Provider;

import net.model3.guice.bootstrap.ConfigurationDirectory;
import net.model3.guice.bootstrap.LogDirectory;

public class ClientProviderLogDirectory implements Provider<LogDirectory> {

	@Inject ConfigurationDirectory _configurationDirectory;

	@Override
	public LogDirectory get() {
		return new LogDirectory(_configurationDirectory.get().subDirectory("logs"));
	}
}
