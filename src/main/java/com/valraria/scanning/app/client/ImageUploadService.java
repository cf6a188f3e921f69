/*
 * Queues scanned page images for upload and triggers processing; Guice binds it to
 * ImageUploadServiceImpl.
 */
package com.valraria.scanning.app.client;

import com.google.inject.ImplementedBy;

@ImplementedBy(ImageUploadServiceImpl.class)
public interface ImageUploadService {
public void tickle();
public void queue(long batchId, long scannedImageId, int pageNum, byte[] bytes);
}
