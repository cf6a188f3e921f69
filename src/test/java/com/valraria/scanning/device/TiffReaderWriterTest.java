/*
 * Checks the TIFF readers and writers and the text-to-TIFF copier on synthetic pages written to a
 * temporary folder. page draws one black bar whose row depends on the page index. Sampling for
 * black therefore tells which page came back after splitting or re-reading. compression reads each
 * page's Compression tag through the standard ImageIO TIFF reader, separately from the classes
 * under test.
 */
package com.valraria.scanning.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valraria.scanning.device.MultipageTiffReader.MultipageTiffException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;

import net.model3.newfile.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TiffReaderWriterTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** A white page with a black bar whose position tells the page apart. */
	static BufferedImage page(int n) {
		// The bar of page n covers rows 20+100n to 49+100n and columns 20 to 219. The probes at x
		// 100, y 35+100n fall inside it; for example, page 1 has rows 120 to 149 and probe row
		// 135.
		BufferedImage image = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 300, 400);
		g.setColor(Color.BLACK);
		g.fillRect(20, 20 + 100 * n, 200, 30);
		g.dispose();
		return image;
	}

	static boolean black(BufferedImage image, int x, int y) {
		// Masks off alpha so that only zero RGB counts as black.
		return (image.getRGB(x, y) & 0xFFFFFF) == 0;
	}

	/** The TIFF Compression tag of each page (4 is CCITT T.6). */
	static int[] compression(java.io.File file) throws Exception {
		// Uses the first registered TIFF reader. getNumImages(true) scans the whole file to count
		// its pages.
		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		reader.setInput(ImageIO.createImageInputStream(file));
		int[] result = new int[reader.getNumImages(true)];
		for (int i = 0; i < result.length; i++)
			result[i] = TIFFDirectory.createFromMetadata(reader.getImageMetadata(i))
					.getTIFFField(BaselineTIFFTagSet.TAG_COMPRESSION).getAsInt(0);
		return result;
	}

	private File file(String name) {
		// Wraps a path in the temporary folder as the model3 File the code under test takes.
		return new File(new java.io.File(tmp.getRoot(), name).getPath());
	}

	@Test
	public void threePageTiffSplitsAndWritesBackAsT6() throws Exception {
		File multipage = file("three.tif");
		JaiTiffReaderWriter jai = new JaiTiffReaderWriter();
		// All three pages go into one file, each compressed with T.6.
		jai.saveImages(Arrays.asList(page(0), page(1), page(2)), multipage);
		assertEquals("[4, 4, 4]", Arrays.toString(compression(multipage.asFile())));

		// After splitting, each page saved alone is still T.6 when read back and shows only its
		// own bar.
		List<BufferedImage> pages = MultipageTiffReader.instance.get().readMultipageTiff(multipage);
		assertEquals(3, pages.size());
		for (int i = 0; i < 3; i++) {
			File single = file("page" + i + ".tif");
			jai.saveImage(pages.get(i), single);
			assertEquals("[4]", Arrays.toString(compression(single.asFile())));
			BufferedImage back = jai.loadImage(single);
			for (int n = 0; n < 3; n++)
				assertEquals("page " + i + " bar " + n, n == i, black(back, 100, 35 + 100 * n));
		}
	}

	@Test
	public void t6RoundTripThresholdsGraysToBlackAndWhite() {
		BufferedImage image = page(0);
		// A dark gray and a light gray pixel on the white area. After the T.6 round trip the image
		// is bilevel, with the dark one black and the light one white, so the threshold lies
		// between them.
		image.setRGB(10, 300, 0x404040);
		image.setRGB(11, 300, 0xC0C0C0);
		JaiTiffReaderWriter jai = new JaiTiffReaderWriter();
		BufferedImage back = jai.loadImage(new ByteArrayInputStream(jai.getImageBytes(image)));
		assertEquals(BufferedImage.TYPE_BYTE_BINARY, back.getType());
		assertTrue(black(back, 10, 300));
		assertFalse(black(back, 11, 300));
	}

	@Test
	public void readAndProcessCountsPagesAndWrapsFailures() {
		File multipage = file("two.tif");
		new JaiTiffReaderWriter().saveImages(Arrays.asList(page(0), page(1)), multipage);
		int[] seen = { 0 };
		// The method returns the page count and calls the processor once per page.
		assertEquals(2, MultipageTiffReader.instance.get().readAndProcessMultipageTiff(multipage, image -> seen[0]++));
		assertEquals(2, seen[0]);
		try {
			// An exception thrown by the processor comes out wrapped in MultipageTiffException,
			// with the original as its cause.
			MultipageTiffReader.instance.get().readAndProcessMultipageTiff(multipage, image -> {
				throw new IllegalStateException("processor failed");
			});
			fail();
		} catch (MultipageTiffException e) {
			assertEquals("processor failed", e.getCause().getMessage());
		}
		try {
			// A file that does not exist is reported through the same exception type.
			MultipageTiffReader.instance.get().readMultipageTiff(file("missing.tif"));
			fail();
		} catch (MultipageTiffException e) {
			assertTrue(e.getMessage().startsWith("error loading image"));
		}
	}

	@Test
	public void aspriseWritesT6At300DpiAndReadsTheFirstPage() throws Exception {
		File single = file("asprise.tif");
		// AspireJavaTiffReaderWriter writes T.6 with an X resolution of 300.
		new AspireJavaTiffReaderWriter().saveImage(page(1), single);
		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		reader.setInput(ImageIO.createImageInputStream(single.asFile()));
		TIFFDirectory dir = TIFFDirectory.createFromMetadata(reader.getImageMetadata(0));
		assertEquals(4, dir.getTIFFField(BaselineTIFFTagSet.TAG_COMPRESSION).getAsInt(0));
		assertEquals(300, dir.getTIFFField(BaselineTIFFTagSet.TAG_X_RESOLUTION).getAsInt(0));

		File multipage = file("three.tif");
		// Pages are written in the order 2, 0, 1. The first page therefore has its bar at row 235
		// and none at 35, which shows that loadImage returns the first page.
		new JaiTiffReaderWriter().saveImages(Arrays.asList(page(2), page(0), page(1)), multipage);
		BufferedImage first = new AspireJavaTiffReaderWriter().loadImage(multipage);
		assertTrue(black(first, 100, 235) && !black(first, 100, 35));
	}

	@Test
	public void textToTiffCopierKeepsTheReportLinesWrappedAt80On66LinePages() throws Exception {
		// One OBX segment with 170 characters of text, 70 short lines, and an NTE segment that
		// must not be printed.
		StringBuilder hl7 = new StringBuilder("MSH|^~\\&|LAB\nOBX|1|TX|||" + "x".repeat(170) + "\n");
		for (int i = 0; i < 70; i++)
			hl7.append("line ").append(i).append('\n');
		hl7.append("NTE|1|not printed\n");
		TextToTiffCopier copier = new TextToTiffCopier();
		List<TextToTiffCopier.Page> pages = copier.getPages(hl7.toString(), "A42");
		assertEquals(2, pages.size());
		List<String> first = pages.get(0).lines;
		assertEquals(Arrays.asList("HL7 Accession #: A42", "x".repeat(80), "x".repeat(80), "x".repeat(10)), first.subList(0, 4));
		assertEquals(66, first.size());
		assertEquals(Arrays.asList("line 62", "line 69"), Arrays.asList(pages.get(1).lines.get(0), pages.get(1).lines.get(7)));
		assertEquals(8, pages.get(1).lines.size());

		// Each page needs its output file set before outputPages writes it.
		pages.get(0).outputFile = file("p1.tiff");
		pages.get(1).outputFile = file("p2.tiff");
		copier.outputPages(pages);
		BufferedImage full = new JaiTiffReaderWriter().loadImage(pages.get(0).outputFile);
		int lines = 0;
		// A run of rows with any black pixel across the 1275 columns counts as one text line. Each
		// rise from a blank row to an inked row adds one, so 66 rises means 66 lines drawn.
		for (int y = 0, previous = 0; y < 1650; y++) { // rows holding text, one run of them a line
			int row = y, text = IntStream.range(0, 1275).anyMatch(x -> black(full, x, row)) ? 1 : 0;
			lines += text > previous ? 1 : 0;
			previous = text;
		}
		assertEquals(66, lines);
		BufferedImage image = new JaiTiffReaderWriter().loadImage(pages.get(1).outputFile);
		// 1275x1650 is a letter page at 150 dpi.
		assertEquals(1275, image.getWidth());
		assertEquals(1650, image.getHeight());
		assertEquals("[4]", Arrays.toString(compression(pages.get(1).outputFile.asFile())));
	}
}
