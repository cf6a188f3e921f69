/*
 * Stores and reads page images on Loom as TIFF files under the batch's image path, using
 * LoomProvider's GET, HEAD and PUT helpers against the configured base URL. All three operations
 * derive the same file path from the batch, scan and page numbers.
 */
package com.valraria.core.localcacheclient;

import com.valraria.corp.ScanBatch;
import com.valraria.scanning.app.client.GetImageResult;
import com.valraria.scanning.app.server.ServerAppConfig;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.model3.net.UrlX;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;

@Singleton
public class LoomImageProvider extends LoomProvider implements RemoteImageProvider {

    @Inject
    public LoomImageProvider(ServerAppConfig config) {
        super(config.getLoomConfig());
        // The client uses a multi-threaded connection manager and is handed to LoomProvider before
        // any request is made.
        MultiThreadedHttpConnectionManager httpConnectionManager = new MultiThreadedHttpConnectionManager();
        super.setClient(new HttpClient(httpConnectionManager));
    }

    @Override
    public GetImageResult getImageData( String sessionId,
                                        long batchId,
                                        long scanId,
                                        int pageNumber ) {

        // For example, scan 42, page 3 becomes 42-3.tiff, placed under
        // ScanBatch.getImagePath(batchId) with a slash between them.
        String fileName = scanId + "-" + pageNumber + ".tiff";
        String imagePath = ScanBatch.getImagePath( batchId );
        String filePath = imagePath + "/" + fileName;
        return executeGet( new UrlX( getBaseUrl(), filePath ) );
    }

    @Override
    public boolean imageDataExists( String sessionId,
                                    long batchId,
                                    long scanId,
                                    int pageNumber ) {

        String fileName = scanId + "-" + pageNumber + ".tiff";
        String imagePath = ScanBatch.getImagePath( batchId );
        String filePath = imagePath + "/" + fileName;
        // Existence is judged by a HEAD request on the same path that getImageData would fetch.
        return executeHead( new UrlX( getBaseUrl(), filePath ) );
    }

    @Override
    public void uploadImageData( String sessionId,
                                 long batchId,
                                 long scanId,
                                 int pageNumber,
                                 byte[] imageData ) {

        String fileName = scanId + "-" + pageNumber + ".tiff";
        String imagePath = ScanBatch.getImagePath( batchId );
        String filePath = imagePath + "/" + fileName;
        // Directories for the batch path are created before the PUT so the file has a folder to
        // land in.
        makeDirectories( imagePath );
        executePut( new UrlX( getBaseUrl(), filePath ), imageData );

    }

}
