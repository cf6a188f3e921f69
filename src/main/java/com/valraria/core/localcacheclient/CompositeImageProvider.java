/*
 * Chains several image providers. Reads try them in list order and return the first answer,
 * existence checks stop at the first provider that reports true, and uploads go only to the
 * default provider.
 */
package com.valraria.core.localcacheclient;

import com.valraria.scanning.app.client.GetImageResult;

import java.util.Arrays;
import java.util.Vector;

public class CompositeImageProvider implements RemoteImageProvider {

    private final RemoteImageProvider _defaultImageProvider;
    private final Vector<RemoteImageProvider> _imageProviders;

    public CompositeImageProvider( RemoteImageProvider defaultImageProvider,
                                   RemoteImageProvider... additionalImageProviders ) {

        _defaultImageProvider = defaultImageProvider;
        _imageProviders = new Vector<RemoteImageProvider>();
        // The default comes first, then the additional providers in the order given; the same
        // sequence is then appended once more, so a complete miss walks it twice.
        _imageProviders.add( _defaultImageProvider );
        _imageProviders.addAll( Arrays.asList( additionalImageProviders ) );
        _imageProviders.add( _defaultImageProvider );
        _imageProviders.addAll( Arrays.asList( additionalImageProviders ) );
    }

    @Override
    public GetImageResult getImageData( String sessionId,
                                        long batchId,
                                        long scanId,
                                        int pageNumber ) {
        GetImageResult imageResult = null;

        // A null result moves on to the next provider; any non-null result ends the search, even
        // one carrying an error status. If every provider returns null, null is returned.
        for( RemoteImageProvider imageProvider : _imageProviders ) {
            imageResult = imageProvider.getImageData( sessionId, batchId, scanId, pageNumber );
            if( imageResult != null ) {
                break;
            }
        }

        return imageResult;
    }

    @Override
    public void uploadImageData( String sessionId,
                                 long batchId,
                                 long scanId,
                                 int pageNumber,
                                 byte[] imageData ) {

        // Only the default provider receives uploads through this class.
        _defaultImageProvider.uploadImageData( sessionId, batchId, scanId, pageNumber, imageData );
    }

    @Override
    public boolean imageDataExists( String sessionId,
                                    long batchId,
                                    long scanId,
                                    int pageNumber ) {
        boolean exists = false;

        for( RemoteImageProvider imageProvider : _imageProviders ) {
            if( !exists ) {
                exists = imageProvider.imageDataExists( sessionId, batchId, scanId, pageNumber );
            } else {
                break;
            }
        }

        return exists;
    }
}
