/*
 * Accessors for the application's working directories: configuration, cache, image storage, the
 * scanned-image upload queue, application home and temporary conversion space.
 */
package com.valraria.util.guice;

import net.model3.newfile.Directory;

public interface Directories {
    public Directory config();
    public Directory imageRoot();
    public Directory thumbnails();    
    public Directory companyCpt();
    public Directory cache();
    public Directory scannedImageUploadQueue();
    public Directory appHome();
    public Directory conversionTemp();
}
