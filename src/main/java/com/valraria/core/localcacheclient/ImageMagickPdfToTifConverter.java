/*
 * Builds a command line for PDF-to-TIFF conversion from the configured executable, its configured
 * arguments, then the quoted input and output paths.
 */
package com.valraria.core.localcacheclient;

import com.valraria.scanning.app.server.ServerAppConfig;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.model3.newfile.File;

@Singleton
public class ImageMagickPdfToTifConverter extends PdfToTifConverter {

    private final PdfToTifConfig _config;

    @Inject
    public ImageMagickPdfToTifConverter(ServerAppConfig config) {
        super(config);
        _config = config.getPdfToTifConfig();
    }

    /**
     * Unlike the profile-based converter, no profile file is checked here, so building the command
     * does not fail on the profile name.
     */
    @Override
    protected String createCommand(File inputFile,
                                   File outputFile,
                                   String profileName) {
        // The paths are quoted, so paths that contain spaces stay one argument each.
        return _config.getPathToConvert() + " " + _config.getConvertArgs() + " \"" + inputFile.getCanonicalPath() + "\" \"" + outputFile.getCanonicalPath() + "\"";
    }

}
