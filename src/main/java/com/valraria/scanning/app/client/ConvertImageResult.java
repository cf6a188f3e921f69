/*
 * Holds the outcome of an image conversion, a success flag, the TIF file produced and the working
 * directory, exposed only through getters.
 */
package com.valraria.scanning.app.client;

import net.model3.newfile.Directory;
import net.model3.newfile.File;

public class ConvertImageResult
{

	boolean _success;
	File _tifFile;
	Directory _workingDir;

	public ConvertImageResult(boolean success, File tifFile, Directory workingDir)
	{
		_success = success;
		_tifFile = tifFile;
		_workingDir = workingDir;
	}

	public boolean getSuccess()
	{
		return _success;
	}

	public File getTifFile()
	{
		return _tifFile;
	}

	public Directory getWorkingDir()
	{
		return _workingDir;
	}
}
