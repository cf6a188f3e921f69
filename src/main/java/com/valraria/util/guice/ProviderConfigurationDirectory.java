/*
 * Chooses the configuration directory. A config folder under the working directory is used when it
 * holds server.xml; otherwise the per-user directory from UserAhsDirectory is used and created if
 * it is absent.
 */
package com.valraria.util.guice;

import com.valraria.client.tools.UserAhsDirectory;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;

import net.model3.guice.bootstrap.ConfigurationDirectory;
import net.model3.newfile.Directory;
import net.model3.newfile.File;

public class ProviderConfigurationDirectory implements Provider<ConfigurationDirectory> {
    @Inject Injector _injector;
    
    public ConfigurationDirectory get() {
    	Directory dir = new Directory("config");
    	File serverXML = new File(dir, "server.xml");
    	if (serverXML.exists()) {
    		return new ConfigurationDirectory(dir);
    	}
    	// For example, when started where config/server.xml is missing, this fallback is taken
    	// even if ./config itself exists.
    	dir = new Directory(UserAhsDirectory.get());
    	if (!dir.exists()) {
            dir.makeDirectories();
        }
    	return new ConfigurationDirectory(dir);

    }
}
