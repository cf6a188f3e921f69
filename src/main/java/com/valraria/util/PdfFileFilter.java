/*
 * Swing file-chooser filter that shows directories, so the user can navigate, and files whose
 * lowercase name ends in "pdf".
 */
package com.valraria.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class PdfFileFilter extends FileFilter
{

	@Override
	public boolean accept(File file)
	{
		String filename = file.getName().toLowerCase();
		if (file.isDirectory() || filename.endsWith("pdf"))
			return true;
		else
			return false;
	}

	@Override
	public String getDescription()
	{
		return "PDF Images";
	}

}
