/*
 * Serves scanned page images from local files located by ScannedImage.getImageFile, encrypting
 * them with CryptoEngine on write when configured and decrypting them on read. Reads look for both
 * the encrypted and the plain form of a path and prefer the encrypted one. Uploads write each page
 * only once and can also save a copy under a configured incremental directory. Whether a file is
 * read as encrypted depends only on its name ending with the crypto helper's encrypted-file
 * extension.
 */
package com.valraria.core.localcacheclient;

import com.valraria.core.crypto.CryptoEngine;
import com.valraria.core.crypto.DecryptedData;
import com.valraria.core.crypto.EncryptedData;
import com.valraria.corp.ScannedImage;
import com.valraria.scanning.app.client.GetImageResult;
import com.valraria.scanning.app.server.ServerAppConfig;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;
import net.model3.newfile.Directory;
import net.model3.newfile.File;

@Singleton
public class FileSystemImageProvider implements RemoteImageProvider {

    private static final Logger logger = LoggerHelper.getLogger();
    private final ServerAppConfig _config;
    private final CryptoEngine _cryptoEngine;
    /**
     * Null when no incremental directory is configured; uploads then skip the extra copy.
     */
    private final Directory _imageIncrementalDirectory;

    @Inject
    public FileSystemImageProvider( ServerAppConfig imageAppConfig,
                                    CryptoEngine cryptoEngine ) {
        _config = imageAppConfig;
        _cryptoEngine = cryptoEngine;

        if( _config.getImageIncrementalDirectory() != null ) {
            _imageIncrementalDirectory = new Directory( _config.getImageIncrementalDirectory() );
        } else {
            _imageIncrementalDirectory = null;
        }

        logger.debug( "using _imageIncrementalDirectory = {}", _imageIncrementalDirectory );
    }

    public boolean imageDataExists( String sessionId,
                                    long batchId,
                                    long scanId,
                                    int pageNumber ) {
        // Checks only the exact path getImageFile returns, without the encrypted or plain
        // counterpart that getImageData also tries.
        return ScannedImage.getImageFile( null, batchId, scanId, pageNumber ).exists();
    }

    public GetImageResult getImageData( String sessionId,
                                        long batchId,
                                        long scanId,
                                        int pageNumber ) {

        File imageFile = ScannedImage.getImageFile( null, batchId, scanId, pageNumber );
        logger.debug( "getImageData -- imageFile = {}", imageFile.getCanonicalPath() );
        String encryptedFileCanonicalPath = null;
        String fileCanonicalPath = null;

        GetImageResult result;

        // Both paths are derived whichever form getImageFile returned: an encrypted path loses the
        // extension from its end, and a plain path gets it appended. For example, a 20-character
        // path ending in a 4-character extension keeps its first 16 characters as the plain path.
        if( isFileEncrypted( imageFile ) ) {

            encryptedFileCanonicalPath = imageFile.getCanonicalPath();
            fileCanonicalPath = imageFile.getCanonicalPath().substring( 0, imageFile.getCanonicalPath().length()
             - _cryptoEngine.getCryptoHelper().getEncryptedFileExtension().length() );

        } else {

            fileCanonicalPath = imageFile.getCanonicalPath();
            encryptedFileCanonicalPath = imageFile.getCanonicalPath() + _cryptoEngine.getCryptoHelper().getEncryptedFileExtension();
        }

        File encryptedFile = new File( encryptedFileCanonicalPath );
        File file = new File( fileCanonicalPath );

        // The encrypted copy wins when both exist; when neither exists, a 404 result with an empty
        // array is returned instead of an exception.
        if( encryptedFile.exists() ) {

            result = new GetImageResult( 200, readDataWithEncryptionCheck( encryptedFile ) );

        } else if( file.exists() ) {

            result = new GetImageResult( 200, readDataWithEncryptionCheck( file ) );

        } else {

            result = new GetImageResult( 404, new byte[]{} );
        }

        return result;

    }

    public void uploadImageData( String sessionId,
                                 long batchId,
                                 long scanId,
                                 int pageNumber,
                                 byte[] imageData ) {

        File imageFile = ScannedImage.getImageFile( null, batchId, scanId, pageNumber );

        // A failure building the incremental path is logged, and the upload goes on without the
        // extra copy.
        File incrementalImageFile = null;
        try {
            if( _imageIncrementalDirectory != null )
                incrementalImageFile = ScannedImage.getImageFile( _imageIncrementalDirectory, batchId, scanId, pageNumber );
        } catch( Exception ex ) {
            logger.warn( "failed to create incrementalImageFile", ex );
        }

        // An existing image is never overwritten; a later upload of the same page writes nothing.
        if( !imageFile.exists() ) {

            // The incremental copy is written before the main file.
            if( incrementalImageFile != null ) {
                logger.debug( "saving incremental image to " + incrementalImageFile );
                writeDataWithEncryptionCheck( incrementalImageFile, imageData );
            }

            logger.debug( "saving uploaded image to " + imageFile );
            writeDataWithEncryptionCheck( imageFile, imageData );
        }
    }


    private boolean isFileEncrypted( File file ) {
        return (file.getCanonicalPath().endsWith( _cryptoEngine.getCryptoHelper().getEncryptedFileExtension() ));
    }


    /**
     * Decryption is chosen by the file name, not by the configuration flag, so a file without the
     * extension is read as plain bytes whatever the flag says.
     */
    private byte[] readDataWithEncryptionCheck( File file ) {

        byte[] data;
        if( isFileEncrypted( file ) ) {

            EncryptedData encryptedData = new EncryptedData( file.readBytes() );
            data = _cryptoEngine.decrypt( encryptedData ).getBytes();

        } else {
            data = file.readBytes();
        }

        return data;

    }

    private void writeDataWithEncryptionCheck( File file,
                                               byte[] data ) {

        // Encryption follows the configuration flag only; the path is written as given, and no
        // extension is added here.
        if( _config.getUseImageEncryption() ) {
            DecryptedData imageDataToBeEncrypted = new DecryptedData( data );
            EncryptedData encryptedImageData = _cryptoEngine.encrypt( imageDataToBeEncrypted );

            file.write( encryptedImageData.getBytes() );
        } else {
            file.write( data );
        }
    }

}
