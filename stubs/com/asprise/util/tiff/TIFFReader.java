// Stand-in for com.asprise.util.tiff.TIFFReader (Asprise, not served by any registry):
// reads the pages of a TIFF file through ImageIO's TIFF reader.
package com.asprise.util.tiff;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class TIFFReader
{
	private final File _file;
	private final int _pages;

	public TIFFReader(File file) throws IOException
	{
		_file = file;
		ImageReader reader = open();
		try
		{
			_pages = reader.getNumImages(true);
		}
		finally
		{
			close(reader);
		}
	}

	public int countPages()
	{
		return _pages;
	}

	/** The page (a BufferedImage); an index outside 0..countPages()-1 throws IndexOutOfBoundsException. */
	public RenderedImage getPage(int index) throws IOException
	{
		if (index < 0 || index >= _pages)
			throw new IndexOutOfBoundsException("Page " + index + " of " + _pages + " in " + _file);
		ImageReader reader = open();
		try
		{
			return reader.read(index);
		}
		finally
		{
			close(reader);
		}
	}

	private ImageReader open() throws IOException
	{
		ImageInputStream in = ImageIO.createImageInputStream(_file);
		if (in == null)
			throw new IOException("Cannot open " + _file);
		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		reader.setInput(in);
		return reader;
	}

	private static void close(ImageReader reader) throws IOException
	{
		((ImageInputStream) reader.getInput()).close();
		reader.dispose();
	}
}
