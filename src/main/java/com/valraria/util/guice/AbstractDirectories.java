/*
 * Partial Directories implementation: cache and config come from the injected bootstrap
 * directories, and three working folders are derived beneath them. imageRoot, thumbnails and
 * appHome are left to subclasses.
 */
package com.valraria.util.guice;

import com.google.inject.Inject;

import net.model3.guice.bootstrap.CacheDirectory;
import net.model3.guice.bootstrap.ConfigurationDirectory;
import net.model3.newfile.Directory;

public abstract class AbstractDirectories implements Directories {
    @Inject CacheDirectory _cacheDirectory;
    @Inject ConfigurationDirectory _configDir;

    @Override public Directory cache() {
        return _cacheDirectory.get();
    }
    @Override public Directory config() {
        return _configDir.get();
    }
       
    @Override public Directory companyCpt() {
        return resolve(cache().subDirectory("company-cpt-codes"));
    }

    /**
     * Unlike the two cache subfolders, this folder is not created on access.
     */
    @Override public Directory scannedImageUploadQueue() {
        return config().subDirectory("scanned-image-upload-queue");
    }

    @Override public Directory conversionTemp() {
        return resolve(cache().subDirectory("pdf-to-tif-conversion"));
    }

    /**
     * Creates the folder and its parents on each call, so callers receive a directory that exists
     * on disk.
     */
    protected Directory resolve(Directory dir) {
    	dir.makeDirectories();
        return dir;
    }
}
