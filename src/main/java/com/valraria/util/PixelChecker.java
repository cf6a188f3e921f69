/*
 * Decides whether a scanned page is blank by finding the longest run of dark pixels inside an
 * inset box. The thresholds are loaded once in the constructor, from scanning.ini in the
 * configuration directory if it exists, otherwise from a classpath resource, otherwise from
 * built-in defaults. isImageBlank reports a page as blank when that run is shorter than the blob
 * threshold. The static test and main methods run the check on TIFF pages read with Asprise,
 * taking the checker from DependencyInjector.
 */
package com.valraria.util;

import com.asprise.util.tiff.TIFFReader;
import com.google.inject.Inject;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Properties;

import net.model3.guice.DependencyInjector;
import net.model3.guice.bootstrap.ConfigurationDirectory;
import net.model3.lang.ClassX;
import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;
import net.model3.newfile.Directory;
import net.model3.newfile.File;

public class PixelChecker
{

	private final static Logger logger = LoggerHelper.getLogger(PixelChecker.class);

	/**
	 * Margin in pixels excluded from every edge of the page.
	 */
	private int _inset;
	private int _brightnessThreshold;
	private int _largestBlackBlobThreshold;
	private final static int DEFAULT_INSET = 150;
	private final static int DEFAULT_BRIGHTNESS_THRESHOLD = 50;
	private final static int DEFAULT_LARGEST_BLACK_BLOB_THRESHOLD = 20;

	private ConfigurationDirectory _configurationDirectory;

	@Inject
	private PixelChecker(ConfigurationDirectory configurationDirectory)
	{
		_configurationDirectory = configurationDirectory;
		loadConfig();
	}

	private void loadConfig()
	{
		// The file in the configuration directory takes priority. The bundled resource is read
		// only when that file is absent, not when it fails to load.
		File ini = _configurationDirectory.get().file("scanning.ini");
		Properties p = new Properties();
		if (ini.exists())
		{
			InputStream iniStream = null;
			try
			{
				iniStream = ini.createInputStream();
				p.load(iniStream);
			}
			catch (Exception e)
			{
				logger.error("Error loading properties for PixelChecker.", e);
			}
			finally
			{
				try
				{
					iniStream.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		else
		{
			try
			{
				try (InputStream defaultIni =  ClassX.getResourceAsStream("scanning.ini")) {
					p.load(defaultIni);
				}
			}
			catch (Exception e)
			{
				logger.error("Error loading properties for PixelChecker.", e);
			}
		}
		
		// All three defaults apply only when nothing loaded at all. Otherwise each missing key
		// falls back on its own, and a non-numeric value makes Integer.valueOf throw
		// NumberFormatException out of the constructor.
		if (p.isEmpty())
		{
			_inset = DEFAULT_INSET;
			_brightnessThreshold = DEFAULT_BRIGHTNESS_THRESHOLD;
			_largestBlackBlobThreshold = DEFAULT_LARGEST_BLACK_BLOB_THRESHOLD;
		}
		else
		{
			logger.info("Property File Values | inset:{}  |  brightnessThreshold:{}  |  largestBlackBlobThreshold:{}"
					,p.getProperty("inset")
					,p.getProperty("brightnessThreshold")
					,p.getProperty("largestBlackBlobThreshold"));
			_inset = Integer.valueOf(p.getProperty("inset", "" + DEFAULT_INSET));
			_brightnessThreshold = Integer.valueOf(p.getProperty("brightnessThreshold", "" + DEFAULT_BRIGHTNESS_THRESHOLD));
			_largestBlackBlobThreshold = Integer.valueOf(p.getProperty("largestBlackBlobThreshold", "" + DEFAULT_LARGEST_BLACK_BLOB_THRESHOLD));
		}
	}


	public boolean isImageBlank(BufferedImage image)
	{

		int largestBlobOfBlack = getLargestPixel( image);

		// The test is strictly less than: with the default of 20, a longest run of 19 is blank and
		// a run of 20 is not.
		boolean shouldBeConsideredBlank = largestBlobOfBlack < _largestBlackBlobThreshold;


		return shouldBeConsideredBlank;
	}

	private int getLargestPixel(BufferedImage image)
	{

		int w = image.getWidth();
		int h = image.getHeight();
		// getRGB fills the whole image row by row with scansize w, so index = y*w + x, and each
		// entry is a packed ARGB int.
		int[] pixelsPerRow = new int[w*h];
		image.getRGB(0, 0, w, h, pixelsPerRow, 0, w);

		int insetAmount =  _inset;
		int longestBlackBlob= 0;
		// index of the last pixel that was bright or outside the inset box
		int currentLargest = 0;
		int minXNoInset = insetAmount;
		// Both bounds are inclusive. For example, a width of 1000 with an inset of 150 keeps x
		// from 150 through 850.
		int maxXNoInset = w - insetAmount;
		int maxYNoInset = h - insetAmount;
		int minYNoInset = insetAmount;
		for
		( int indexInPixelArray=0 ;
				indexInPixelArray<pixelsPerRow.length ;
				indexInPixelArray++ )
		{

			// For example, with w = 1000, index 2150 is row 2, column 150.
			int indexInVerticalAxisOfPicture = indexInPixelArray/w;
			int indexInHorizontalAxisOfPicture = indexInPixelArray%w;

			boolean insideInsetBox = (
					indexInHorizontalAxisOfPicture>= minXNoInset  &&
					indexInHorizontalAxisOfPicture<= maxXNoInset  &&
					indexInVerticalAxisOfPicture<= maxYNoInset  &&
					indexInVerticalAxisOfPicture>= minYNoInset);
			if (!insideInsetBox )
			{
				// Pixels outside the box reset the run start. With a positive inset, the right
				// margin therefore stops any run from carrying into the next row.
				currentLargest = indexInPixelArray;
				continue;
			}

			int  rgb = pixelsPerRow[indexInPixelArray];

			int b = rgb& 0xFF;
			int g = ((rgb >> 8) & 0xFF);
			int r = ((rgb >> 16) & 0xFF);

			// Taking the minimum channel means a pixel counts as dark when any one of its channels
			// is below the threshold. Alpha is ignored.
			int brightness = Math.min(r,Math.min(g,b));

			if (brightness < _brightnessThreshold)
			{
				// The run length is measured from the last bright or outside pixel. For example, a
				// bright pixel at 500 followed by dark pixels 501 to 530 gives 30.
				if (longestBlackBlob<indexInPixelArray - currentLargest)
					longestBlackBlob = indexInPixelArray - currentLargest;
			}
			else
				currentLargest = indexInPixelArray;

		}
		logger.debug(String.format("Longest run:%d", longestBlackBlob));
			return longestBlackBlob;
		
	}

	public static void test(File file) throws Exception
	{
		TIFFReader reader = new TIFFReader(file.asFile());

		// Checks page indexes 0 through 34. Each page is cast to BufferedImage, which throws
		// ClassCastException if the reader returns another kind of image.
		for (int i=0;i<35;i++)
	{
			System.out.println("******** Image " + i +" *********");
			BufferedImage ri = (BufferedImage) reader.getPage(i);
	
		PixelChecker pixelChecker = DependencyInjector.getInstance(PixelChecker.class);

		boolean shouldBeConsideredBlank = pixelChecker.isImageBlank(ri);

		System.out.println(shouldBeConsideredBlank);
	}
	}

	public static void main(String[] args) throws Exception
	{
		// Only the first page of each file in the directory is checked.
		for (File f : new Directory("/Users/someuser/Downloads/EM-2026/test/tiffs/").files())
		{
			System.out.println("testing file " + f.getCanonicalPath());

			TIFFReader reader = new TIFFReader(f.asFile());
			BufferedImage ri = (BufferedImage) reader.getPage(0);
			PixelChecker pixelChecker = DependencyInjector.getInstance(PixelChecker.class);

			boolean shouldBeConsideredBlank = pixelChecker.isImageBlank(ri);
			System.out.println(shouldBeConsideredBlank);
		}
	}

}
