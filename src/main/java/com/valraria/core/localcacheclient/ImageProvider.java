package com.valraria.core.localcacheclient;

import com.valraria.scanning.app.client.GetImageResult;

public interface ImageProvider
{
    /**
     * This null, not an empty array, is the body HTTP providers give for failed fetches.
     */
    byte[] _empty = null;

    /**
     * sessionId identifies the session the user is logged into; batchId, scanId and pageNumber
     * pick the image page.
     */
    public void uploadImageData(String sessionId, long batchId, long scanId, int pageNumber, byte[] imageData);
    public GetImageResult getImageData( String sessionId,
                                        long batchId,
                                        long scanId,
                                        int pageNumber );
    /**
     * Checks whether an image exists
     * @param sessionId - identifies the session that the user is logged into
     * @param batchId - identifies the scanBatchId
     * @param scanId - the ScanId
     * @param pageNumber - the page of the scan
     * @return - true if the image exists, otherwise false
     */
    public boolean imageDataExists( String sessionId,
                                    long batchId,
                                    long scanId,
                                    int pageNumber );
}
