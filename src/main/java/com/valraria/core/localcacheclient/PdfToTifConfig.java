/*
 * Mutable settings bean for PDF-to-TIF conversion; PdfToTifConverter reads the temporary working
 * directory and the cleanup flag, while the path, argument and profiles strings are simply stored
 * and returned.
 */
package com.valraria.core.localcacheclient;

public class PdfToTifConfig
{
    private String _pathToConvert;
    /**
     * Parent directory under which each conversion creates its own dated, uniquely named
     * subdirectory.
     */
    private String _tempWorkingDirectory;
    private String _convertArgs;
    private String _profilesDirectory;
    /**
     * Defaults to false, so working directories are kept unless this is enabled.
     */
    private boolean _cleanUpAfterConversion;

    public boolean getCleanUpAfterConversion()
    {
	return _cleanUpAfterConversion;
    }

    public void setCleanUpAfterConversion(boolean cleanUpAfterConversion)
    {
	this._cleanUpAfterConversion = cleanUpAfterConversion;
    }

    public String getPathToConvert()
    {
	return _pathToConvert;
    }

    public void setPathToConvert(String pathToConvert)
    {
	this._pathToConvert = pathToConvert;
    }

    public String getTempWorkingDirectory()
    {
	return _tempWorkingDirectory;
    }

    public void setTempWorkingDirectory(String tempWorkingDirectory)
    {
	this._tempWorkingDirectory = tempWorkingDirectory;
    }

    public String getConvertArgs()
    {
	return _convertArgs;
    }

    public void setConvertArgs(String convertArgs)
    {
	this._convertArgs = convertArgs;
    }

    public String getProfilesDirectory()
    {
	return _profilesDirectory;
    }

    public void setProfilesDirectory(String profilesDirectory)
    {
	this._profilesDirectory = profilesDirectory;
    }
}
