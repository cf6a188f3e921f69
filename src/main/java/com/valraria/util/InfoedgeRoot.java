/*
 * Guice singleton that reads the server configuration for three things: the portal files
 * directory, its WEB/AHSFILESHARES subdirectory, and the image-encryption flag.
 */
package com.valraria.util;

import com.valraria.scanning.app.server.ServerAppConfig;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.model3.newfile.Directory;

@Singleton
public class InfoedgeRoot
{
	public final static String WEB_AHSFILESHARES = "/WEB/AHSFILESHARES";

	final ServerAppConfig _config;
	Directory _root;

	@Inject
	private InfoedgeRoot(ServerAppConfig config)
	{
		_config = config;
		// The subdirectory is resolved once here and get() returns this stored instance, while
		// getReportDistributionRoot asks the config on each call.
		_root = config.getPortalFilesDirectory().subDirectory(
				WEB_AHSFILESHARES);
	}

	public Directory get()
	{
		return _root;
	}
	
	public Directory getReportDistributionRoot()
	{
		return _config.getPortalFilesDirectory();
	}
	
	public Boolean useEncryption()
	{
		return _config.getUseImageEncryption();
	}
}
