/*
 * Checks PixelChecker's blank-page test on synthetic white pages. One test writes a page of text
 * and a page with only an edge band and dust into a two-page TIFF, then reads both back. The other
 * places single horizontal runs of pixels to find where a page stops counting as blank. It then
 * raises largestBlackBlobThreshold through a scanning.ini in the configuration directory.
 */
package com.valraria.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valraria.scanning.device.JaiTiffReaderWriter;
import com.asprise.util.tiff.TIFFReader;
import com.google.inject.Guice;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.Arrays;

import net.model3.guice.bootstrap.ConfigurationDirectory;
import net.model3.newfile.Directory;
import net.model3.newfile.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PixelCheckerTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each checker gets its own injector that binds only the configuration directory, so a test
	 * can point it at an empty folder or at one holding scanning.ini.
	 */
	private PixelChecker checker(java.io.File configDir) {
		ConfigurationDirectory dir = new ConfigurationDirectory(new Directory(configDir.getPath()));
		return Guice.createInjector(b -> b.bind(ConfigurationDirectory.class).toInstance(dir)).getInstance(PixelChecker.class);
	}

	/** A white 8.5 x 11 inch page at 150 dpi. */
	private static BufferedImage sheet() {
		// 1275 x 1650 is 8.5 x 150 by 11 x 150 pixels.
		BufferedImage image = new BufferedImage(1275, 1650, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 1275, 1650);
		g.dispose();
		return image;
	}

	/**
	 * Draws a horizontal run of length pixels starting at (x, y); x + length must stay within
	 * 1275, or setRGB throws.
	 */
	private static BufferedImage withRun(int x, int y, int length, int rgb) {
		BufferedImage image = sheet();
		for (int i = 0; i < length; i++)
			image.setRGB(x + i, y, rgb);
		return image;
	}

	@Test
	public void tellsABlankScannedPageFromAWrittenOne() throws Exception {
		BufferedImage written = sheet();
		Graphics2D g = written.createGraphics();
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.SERIF, Font.BOLD, 48));
		g.drawString("Referral received", 200, 400);
		g.setStroke(new BasicStroke(3));
		g.drawLine(200, 1200, 700, 1180);
		g.dispose();
		BufferedImage blank = sheet();
		g = blank.createGraphics();
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, 1275, 60); // scanner edge, outside the inset box
		g.fillRect(600, 800, 4, 4); // dust
		g.dispose();
		// The pages are saved with JaiTiffReaderWriter and reread with the asprise TIFFReader, so
		// the checks run on pages after a TIFF round trip rather than on the drawn images.
		File tiff = new File(new java.io.File(tmp.getRoot(), "scan.tif").getPath());
		new JaiTiffReaderWriter().saveImages(Arrays.asList(written, blank), tiff);

		TIFFReader reader = new TIFFReader(tiff.asFile());
		PixelChecker checker = checker(tmp.newFolder("config"));
		assertFalse(checker.isImageBlank((BufferedImage) reader.getPage(0)));
		assertTrue(checker.isImageBlank((BufferedImage) reader.getPage(1)));
	}

	@Test
	public void blankUnlessADarkRunInsideTheInsetReachesTheThreshold() throws Exception {
		PixelChecker shipped = checker(tmp.newFolder("config"));
		// With no scanning.ini, 19 dark pixels in a row still count as blank and 20 do not, so the
		// threshold applied is reached at a run of 20.
		assertTrue(shipped.isImageBlank(withRun(400, 500, 19, 0x000000)));
		assertFalse(shipped.isImageBlank(withRun(400, 500, 20, 0x000000)));
		assertFalse(shipped.isImageBlank(withRun(400, 500, 20, 0xFF3000))); // dark in one channel
		assertTrue(shipped.isImageBlank(withRun(400, 500, 20, 0x323232))); // brightness 50 is not dark
		assertTrue(shipped.isImageBlank(withRun(400, 149, 40, 0x000000))); // in the inset margin
		// The run covers columns 1110 to 1149, so fewer than 20 of those columns lie inside the
		// inset.
		assertTrue(shipped.isImageBlank(withRun(1110, 500, 40, 0x000000))); // cut by the right inset edge

		java.io.File own = tmp.newFolder("own");
		// A threshold of 30 from scanning.ini makes the same 20-pixel run that failed above count
		// as blank.
		Files.write(new java.io.File(own, "scanning.ini").toPath(), "largestBlackBlobThreshold=30\n".getBytes());
		assertTrue(checker(own).isImageBlank(withRun(400, 500, 20, 0x000000)));
	}
}
