/*
 * Server log directory provider that takes all its behaviour unchanged from ProviderLogDirectory.
 */
package com.valraria.util.guice.server;

import net.model3.guice.bootstrap.ProviderLogDirectory;

public class ServerProviderLogDirectory extends ProviderLogDirectory {
}
