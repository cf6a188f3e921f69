/*
 * Deletes files last modified more than 30 days before each run from the thumbnail, company, image
 * and log directories supplied by Directories. Each tree is walked depth-first, and subdirectories
 * left empty are removed while the directory passed in is kept. A failure to delete a single entry
 * is logged at debug and skipped. Any other failure ends the run with one error log.
 */
package com.valraria.util;

import com.valraria.util.guice.Directories;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

import net.model3.chrono.DateTime;
import net.model3.lang.TimeDuration;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;
import net.model3.newfile.Directory;
import net.model3.newfile.File;

@Singleton
public class CachePurger implements Runnable {

    private static Log logger = LogHelper.getLog();

    /**
     * Set again at the start of each run: files older than 30 days before the run are purged.
     */
    private DateTime _cutoffDate = new DateTime().subtract(new TimeDuration("30 days"));

    @Inject Directories _directories;

    @Inject
    private CachePurger() {
    }

    @Override
    public void run() {
        _cutoffDate = new DateTime().subtract(new TimeDuration("30 days"));
        try {
            pruneOldFiles(_directories.thumbnails());
            pruneOldFiles(_directories.companyCpt());
            pruneOldFiles(_directories.imageRoot());
            pruneOldFiles(_directories.config().subDirectory("logs"));
            pruneOldFiles(_directories.config().subDirectory(".logs"), true);
        } catch( Exception e ) {
            logger.error("cache purger failed", e);
        }
    }

    void pruneOldFiles(Directory directory) {
        pruneOldFiles(directory, true);
    }
    
    /**
     * Recursive calls pass false, so only nested directories can be removed. Children are pruned
     * before this directory's own files and the emptiness check, so a subtree emptied in this pass
     * is removed in the same pass.
     */
    void pruneOldFiles(Directory directory, boolean isFirstLevel) {
        if( !directory.exists() ) return;

        for( Directory child : (List<Directory>) (List) directory.subDirectories() ) {
            pruneOldFiles(child, false);
        }

        for( File file : (List<File>) (List) directory.files() ) {
            if( file.getLastModified().lessThan(_cutoffDate) ) {
                logger.debug("purging {}", file.getCanonicalPath());
                try {
                    file.delete();
                } catch( Exception e ) {
                    logger.debug("unable to delete file", e);
                }
            }
        }

        // Lists the directory again after the deletions, so it also removes a subdirectory that
        // was already empty before the run.
        if( !isFirstLevel && directory.files().size() == 0 && directory.subDirectories().size() == 0 ) {
            logger.debug("purging {}", directory.getCanonicalPath());
            try {
                directory.delete();
            } catch( Exception e ) {
                logger.debug("unable to delete directory", e);
            }
        }
    }

}
