/*
 * Standalone experiment that reads the multipage TIFF at multipageTiff with several libraries: the
 * ImageIO TIFF reader, the Asprise reader, the JAI codec decoder and FreeImage4j. Each doIt method
 * is independent. It counts or probes the pages, creates the output directory when needed, and
 * saves every page as its own TIFF under testDirectory through JaiTiffReaderWriter. RenderedImages
 * are converted to BufferedImages first. main runs only the FreeImage4j variant, which saves the
 * whole image in a single call. Errors are printed and not rethrown.
 */
package com.valraria.util;

import com.valraria.scanning.device.JaiTiffReaderWriter;
import com.asprise.util.tiff.TIFFReader;
import com.sun.media.imageio.plugins.tiff.TIFFImageReadParam;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageReader;
import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.SeekableStream;

import de.goto3d.freeimage4j.FreeImage;
import de.goto3d.freeimage4j.FreeImageException;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

import net.model3.newfile.Directory;
import net.model3.newfile.File;

public class MultipageTiffTest
{

	public final String multipageTiff = "/test/01.tif";
	/**
	 * The timestamp is taken when the object is built, so each run writes to a new directory, and
	 * all methods of one instance share it.
	 */
	public final String testDirectory = "/test/" + System.currentTimeMillis();

	public static void main(String[] args) throws IOException
	{

		new MultipageTiffTest().doItFreeImage4j();

	}

	public void doitJAI()
	{
		System.out
				.println("******************** JAI *********************");

		TIFFImageReadParam imageReadParam = null;

		ImageInputStream iis = null;
		try
		{
			// The first provider registered for "tiff" is cast to the JAI reader class; next()
			// throws NoSuchElementException when no provider exists, and that is caught below.
			final TIFFImageReader reader = (TIFFImageReader) ImageIO
					.getImageReadersByFormatName("tiff").next();


			imageReadParam = (TIFFImageReadParam) reader.getDefaultReadParam();

			iis = ImageIO.createImageInputStream(new File(
					multipageTiff).asFile());
			reader.setInput(iis);
			// With allowSearch false, ImageIO may return -1 when the count would need a scan of
			// the file, and then the loop runs zero times.
			int numPages = reader.getNumImages(false);
			System.out
					.println("This TIF has " + numPages + " image(s)");

			JaiTiffReaderWriter writer = new JaiTiffReaderWriter();
			for (int i = 0; i < numPages; i++)
			{
				BufferedImage image = reader.read(i, imageReadParam);

				// The directory check sits inside the loop, so the directory exists before the
				// first save, and later pages find it already there.
				Directory td = new Directory(testDirectory);
				if (!td.exists())
					td.makeDirectories();

				// One output per page index: jai0.tif, jai1.tif, and so on.
				File f = new File(testDirectory + "/jai" + i
						+ ".tif");
				System.out.println("Saving " + f.getCanonicalPath());
				writer.saveImage(image, f);

			}

		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		finally
		{
			try
			{
				iis.close();
			}
			catch (Exception e)
			{
			}
		}
	}
	
	public void doItLikeApp()
	{
		try {
		final TIFFImageReader reader = (TIFFImageReader) ImageIO
				.getImageReadersByFormatName("tiff").next();


		File f = new File(multipageTiff);
		ImageInputStream iis = ImageIO.createImageInputStream(f.asFile());
		reader.setInput(iis);
		
		// Passing true lets the reader scan the file so it returns a real page count instead of
		// -1.
		int numPages = reader.getNumImages(true);
		System.out.println(String.format("Tiff file %s has %s pages.", f.getCanonicalPath(), numPages));

		JaiTiffReaderWriter writer = new JaiTiffReaderWriter();
		for (int i = 0; i < numPages; i++)
		{
			// Reads with the reader's default parameters, unlike doitJAI, which passes its own
			// TIFFImageReadParam.
			BufferedImage image = reader.read(i);

			Directory td = new Directory(testDirectory);
			if (!td.exists())
				td.makeDirectories();

			File _f = new File(testDirectory + "/app" + i
					+ ".tif");
			System.out.println("Saving " + _f.getCanonicalPath());
			writer.saveImage(image, _f);

		}
		} catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	public void doItAsprise()
	{
		System.out
				.println("******************** ASPRISE *********************");
		try
		{
			File f = new File(multipageTiff);

			TIFFReader reader = new TIFFReader(f.asFile());

			// The page count bounds the getPage indexes used below, from 0 to numPages - 1.
			int numPages = reader.countPages();

			JaiTiffReaderWriter writer = new JaiTiffReaderWriter();
			for (int i = 0; i < numPages; i++)
			{
				RenderedImage ri = reader.getPage(i);

				Directory td = new Directory(testDirectory);
				if (!td.exists())
					td.makeDirectories();

				File _f = new File(testDirectory + "/asprise" + i
						+ ".tif");
				System.out.println("Saving " + _f.getCanonicalPath());
				// getPage yields a RenderedImage, and convertRenderedImage turns it into the
				// BufferedImage that saveImage takes.
				writer.saveImage(convertRenderedImage(ri), _f);

			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}

	}

	public void doItAsprise2()
	{
		System.out
				.println("******************** ASPRISE2 *********************");

		try
		{
			File f = new File(multipageTiff);

			TIFFReader reader = new TIFFReader(f.asFile());

			JaiTiffReaderWriter writer = new JaiTiffReaderWriter();

			// Starting at -1 works because the index is incremented before each read, so the first
			// page read is 0.
			int currentImageIndex = -1;
			boolean keepReadingImages = true;

			// Read pages until the reader runs past the last one
			while (keepReadingImages)
			{
				try
				{
					currentImageIndex++;
					System.out.println("Attempting to read image "
							+ currentImageIndex);
					// Here the page count is not known in advance. Instead the loop probes
					// successive indexes until the reader rejects one.
					RenderedImage ri = reader.getPage(currentImageIndex);

					Directory td = new Directory(testDirectory);
					if (!td.exists())
						td.makeDirectories();

					File _f = new File(testDirectory + "/asprise"
							+ currentImageIndex + ".tif");
					System.out.println("Saving " + _f.getCanonicalPath());
					writer.saveImage(convertRenderedImage(ri), _f);

				}
				catch (IndexOutOfBoundsException iobe)
				{
					// The printed index is the first page that doesn't exist, which equals the
					// number of pages read.
					System.out.println("Last image hit at "
							+ currentImageIndex);
					keepReadingImages = false;
				}
				catch (Exception e)
				{
					// Other exceptions are only printed. keepReadingImages stays true, so the loop
					// goes on to the next index.
					e.printStackTrace();
				}

			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}

	}

	public void doItJAI2()
	{
		System.out
				.println("******************** JAI2 *********************");
		SeekableStream s = null;
		try
		{

			File f = new File(multipageTiff);
			s = new FileSeekableStream(f.asFile());
			// The null decode parameter makes the codec use its defaults.
			ImageDecoder dec = ImageCodec.createImageDecoder("tiff", s,
					null);

			int numPages = dec.getNumPages();
			System.out.println("Number of images in this TIFF: "
					+ numPages);

			JaiTiffReaderWriter writer = new JaiTiffReaderWriter();
			for (int i = 0; i < numPages; i++)
			{
				RenderedImage ri = dec.decodeAsRenderedImage(i);

				Directory td = new Directory(testDirectory);
				if (!td.exists())
					td.makeDirectories();

				// These names use the asprise prefix, so they are the same file names that
				// doItAsprise writes in testDirectory.
				File _f = new File(testDirectory + "/asprise" + i
						+ ".tif");
				System.out.println("Saving " + _f.getCanonicalPath());
				writer.saveImage(convertRenderedImage(ri), _f);

			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		finally
		{
			try
			{
				s.close();
			}
			catch (Exception e)
			{
			}
		}

	}

	public void doItFreeImage4j()
	{
		System.out
				.println("******************** FreeImage4j *********************");
		try
		{
			File f = new File(multipageTiff);
			FreeImage fi = null;
			try
			{
				 // If loading fails, the exception is printed and fi stays null; what follows is
				 // then handled by the outer catch.
				 fi = new FreeImage(f.asFile());
			}
			catch (FreeImageException e)
			{
				e.printStackTrace();
			}
			File _f = new File("/test/newTiffFile.tif");
			// The target is created first, then FreeImage writes the loaded image to it in one
			// step, not page by page.
			_f.asFile().createNewFile();
			fi.save(_f.asFile());
			

		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}

	}

	/**
	 * Converts a RenderedImage to a BufferedImage, copying its properties
	 * and pixel data.
	 */
	public BufferedImage convertRenderedImage(RenderedImage image) {
	    // A BufferedImage is returned as it is, with no copy made.
	    if (image instanceof BufferedImage) {
	        return (BufferedImage)image;
	    }

	    ColorModel cm = image.getColorModel();
	    // The raster comes from the source's own color model, so its pixel layout matches what
	    // copyData writes into it.
	    WritableRaster raster =
	        cm.createCompatibleWritableRaster(image.getWidth(),
	                                          image.getHeight());
	    boolean isAlphaPremultiplied = cm.isAlphaPremultiplied();
	    Hashtable<String, Object> properties = new Hashtable<String, Object>();
	    // RenderedImage returns null rather than an empty array when it has no properties, so the
	    // loop is guarded.
	    String [] keys = image.getPropertyNames();
	    if (keys != null) {
	        for (int i = 0; i < keys.length; i++) {
	            properties.put(keys[i], image.getProperty(keys[i]));
	        }
	    }
	    BufferedImage result =  new BufferedImage(cm,
	                                              raster,
	                                              isAlphaPremultiplied,
	                                              properties);
	    // The result wraps this same raster, so the pixels copied after construction appear in the
	    // returned image.
	    image.copyData(raster);
	    return result;
	}
}
