// Stand-in for de.goto3d.freeimage4j.FreeImage (a binding of the native FreeImage library, not served by any registry):
// one bitmap (the first page of the file) loaded and saved through ImageIO, the format chosen by the file suffix.
package de.goto3d.freeimage4j;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class FreeImage
{
	private final BufferedImage _image;

	public FreeImage(File file) throws FreeImageException
	{
		try
		{
			_image = ImageIO.read(file);
		}
		catch (IOException e)
		{
			throw new FreeImageException("Cannot load " + file, e);
		}
		if (_image == null)
			throw new FreeImageException("Unknown image format: " + file, null);
	}

	/** Saves the bitmap in the format named by the file's suffix (TIFF when it has none). */
	public void save(File file) throws FreeImageException
	{
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String format = dot < 0 ? "tiff" : name.substring(dot + 1);
		try
		{
			if (!ImageIO.write(_image, format, file))
				throw new FreeImageException("Cannot save a " + format + " image: " + file, null);
		}
		catch (IOException e)
		{
			throw new FreeImageException("Cannot save " + file, e);
		}
	}
}
