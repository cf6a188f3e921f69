/*
 * Uploads image bytes under a folder and file name and returns a flag; Guice binds it to
 * LoomEsbFileProvider by default.
 */
package com.valraria.core.localcacheclient;

import com.google.inject.ImplementedBy;

@ImplementedBy( LoomEsbFileProvider.class )
public interface EsbFileProvider {

    public boolean uploadImageData( String folder, String fileName, byte[] imageData );

}
