/*
 * Gives server directory locations. The image root comes from ServerAppConfig, and thumbnails sit
 * inside that root. Each call first deletes an older unencrypted folder, and appHome always throws
 * because the server has none.
 */
package com.valraria.util.guice.server;

import com.valraria.scanning.app.server.ServerAppConfig;
import com.valraria.util.guice.AbstractDirectories;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.model3.newfile.Directory;

@Singleton
public class ServerDirectories extends AbstractDirectories {

	@Inject ServerAppConfig _config;

	@Inject
	private ServerDirectories(){}

	@Override
	public Directory thumbnails() {
		Directory cache = imageRoot().subDirectory("thumbnail-cache");
		if (cache.exists())
			cache.deleteTree();
		return resolve(imageRoot().subDirectory("encrypted-thumbnail-cache"));
	}

	@Override
	public Directory imageRoot() {
		// This old folder is a relative path, so it is resolved against the process working
		// directory, not the configured image root.
		Directory cache = new Directory("ahs-scanned-images");
		if (cache.exists())
			cache.deleteTree();
		return resolve(new Directory(_config.getImageCacheDirectory()));
	}

	@Override
	public Directory appHome(){
		throw new RuntimeException("there is no appHome on the server");
	}
}
