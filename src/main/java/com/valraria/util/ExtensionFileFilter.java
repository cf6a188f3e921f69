/*
 * Swing file chooser filter that accepts names ending, in any case, with one of its registered
 * extensions; the first extension added is the default.
 */
package com.valraria.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends FileFilter {

    private String defaultExtension_;
    private List<String> extensions_ = new ArrayList<String>();
    private String description_;

    public ExtensionFileFilter(String description) {
        description_ = description;
    }

    /**
     * Appends the default to the name in its original case. With ".csv" registered, "Report"
     * becomes "Report.csv" and "DATA.CSV" is returned unchanged.
     */
    public File addExtensionIfNecessary(File file) {
        String filename = file.getName().toLowerCase();

        for( String extension : extensions_ ) {
            if( filename.endsWith(extension) ) {
                return file;
            }
        }

        return new File(file.getParentFile(), file.getName() + defaultExtension_);
    }

    /**
     * Adds a missing dot, so "txt" becomes ".txt". Matching uses the lowercased copy, while the
     * default keeps the case it was given.
     */
    public void addExtension(String extension) {
        if( !extension.startsWith(".") ) extension = "." + extension;
        if( defaultExtension_ == null ) defaultExtension_ = extension;

        extensions_.add(extension.toLowerCase());
    }

    // This method checks the files extension against those passed into the file filter.
    @Override
    public boolean accept(File f) {

        String ucFilename = f.getName().toLowerCase();

        for( String extension : extensions_ ) {
            if( ucFilename.endsWith(extension) ) return true;
        }

        return false;
    }

    @Override
    public String getDescription() {
        return description_;
    }

}
