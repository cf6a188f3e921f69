/*
 * Builds the command line for a PDF-to-TIFF conversion by the configured executable. The command
 * points it at a named profile file, the input file, and the output directory and name.
 */
package com.valraria.core.localcacheclient;

import com.valraria.scanning.app.server.ServerAppConfig;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.model3.newfile.Directory;
import net.model3.newfile.File;

@Singleton
public class BlackIcePdfToTifConverter extends PdfToTifConverter {

    private final PdfToTifConfig _config;

    @Inject
    public BlackIcePdfToTifConverter(ServerAppConfig config) {
        super(config);
        _config = config.getPdfToTifConfig();
    }

    @Override
    protected String createCommand(File inputFile,
                                   File outputFile,
                                   String profileName) {
        // The profile is looked up as the name plus .bip in the configured profiles directory; a
        // missing file ends in a RuntimeException instead of a command.
        File profileFile = new Directory(_config.getProfilesDirectory())
                .file(profileName + ".bip");
        if( profileFile.exists() ) {
            // The output file is split into its parent directory and its base name plus extension;
            // for scan.tif, the base name scan is wrapped in the fixed marker text, and tif
            // follows after a dot.
            return "\"" + _config.getPathToConvert() + "\" " + _config.getConvertArgs() + " /PROFILEFILE=\""
             + profileFile.getCanonicalPath()
             + "\" /FILE=\"" + inputFile.getCanonicalPath()
             + "\" /OUTPUTDIR=\"" + outputFile.getParent().getCanonicalPath() + "\""
             + " /OUTPUTNAME=\"^<^<NONE^>^>" + outputFile.getBaseFilename() + "^<^<NONE^>^>." + outputFile.getExtension() + "\"";
        } else {
            throw new RuntimeException( "Invalid profile name: " + profileName );
        }

    }

}
