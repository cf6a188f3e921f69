/*
 * Swing file-chooser filter that shows directories and files whose lowercase name ends in "tif" or
 * "tiff", so .TIF and .tiff both match.
 */
package com.valraria.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class TiffFileFilter extends FileFilter
{

	@Override
	public boolean accept(File file)
	{
		String filename = file.getName().toLowerCase();
		if (file.isDirectory() || filename.endsWith("tif") || filename.endsWith("tiff"))
			return true;
		else
			return false;
	}

	@Override
	public String getDescription()
	{
		return "TIF Images";
	}

}
