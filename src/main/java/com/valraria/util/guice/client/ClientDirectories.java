/*
 * Resolves client cache locations under cache(), deleting an older unencrypted folder before
 * returning its encrypted replacement. The application home comes from the application.home system
 * property, falling back to the working directory, and is made canonical.
 */
package com.valraria.util.guice.client;

import com.valraria.util.guice.AbstractDirectories;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.model3.newfile.Directory;

@Singleton
public class ClientDirectories extends AbstractDirectories {

	@Inject
	private ClientDirectories (){}

	@Override
	public Directory thumbnails() {
		// This check runs on every call; once the old folder is gone, only the exists test
		// remains.
		Directory oldCache = cache().subDirectory("thumbnail-cache");
		if (oldCache.exists())
			oldCache.deleteTree();
		return resolve(cache().subDirectory("encrypted-thumbnail-cache"));
	}

	@Override
	public Directory imageRoot() {
		Directory oldCache = cache().subDirectory("scanned-images");
		if (oldCache.exists())
			oldCache.deleteTree();
		return resolve(cache().subDirectory("encrypted-scanned-images"));
	}

    @Override
    public Directory appHome(){
    	return new Directory(System.getProperty("application.home", ".")).getCanonical();
    }
}
