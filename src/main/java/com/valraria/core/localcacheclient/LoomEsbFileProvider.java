/*
 * Uploads a file to Loom only when its target folder already exists: a HEAD request on the folder
 * URL decides, and a PUT then sends the bytes. It uses LoomProvider's base URL and request helpers
 * and gives it its own pooled HTTP client.
 */
package com.valraria.core.localcacheclient;

import com.valraria.scanning.app.server.ServerAppConfig;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;
import net.model3.net.UrlX;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;

@Singleton
public class LoomEsbFileProvider extends LoomProvider implements EsbFileProvider {

    private static final Logger logger = LoggerHelper.getLogger();

    @Inject
    public LoomEsbFileProvider( ServerAppConfig config ) {
        super( config.getLoomConfig() );
        MultiThreadedHttpConnectionManager httpConnectionManager = new MultiThreadedHttpConnectionManager();
        super.setClient( new HttpClient( httpConnectionManager ) );
    }

    @Override
    public boolean uploadImageData( String folder,
                                    String fileName,
                                    byte[] imageData ) {

        // Folder and name are joined with no separator, so the folder must end with a slash;
        // scans/ and a.tif give scans/a.tif.
        String filePath = folder + fileName;
        logger.debug( "folder='{}', fileName='{}', filePath='{}'", folder, fileName, filePath );
        boolean folderExists = executeHead( new UrlX( getBaseUrl(), folder ) );
        if( folderExists ) {
            executePut( new UrlX( getBaseUrl(), filePath ), imageData );
        }

        // The flag reports whether the folder existed, which tells whether the PUT was attempted,
        // not whether it succeeded.
        return folderExists;
    }
}
