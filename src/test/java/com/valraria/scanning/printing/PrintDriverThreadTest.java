/*
 * Tests PrintDriverThread without a real printer. It registers a PrintServiceLookup whose default
 * service is the static defaultService, and builds fake services and jobs from dynamic proxies.
 * The fake job keeps the attributes it was printed with and renders page 0 of the Printable onto a
 * 612x792 image. Tests can then check which printable area was chosen and where pixels landed.
 * Each test is skipped if the default lookup still finds a printer after the registered one is
 * cleared.
 */
package com.valraria.scanning.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Fidelity;
import javax.print.attribute.standard.MediaPrintableArea;

import net.model3.newfile.File;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PrintDriverThreadTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** The default print service of the lookup registered here (null: no printer); used only where the platform has none. */
	static PrintService defaultService;

	static {
		// Registered once, when the class loads. It lists no services and reports only
		// defaultService as the default.
		PrintServiceLookup.registerServiceProvider(new PrintServiceLookup() {
			@Override public PrintService getDefaultPrintService() { return defaultService; }
			@Override public PrintService[] getPrintServices() { return new PrintService[0]; }
			@Override public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) { return new PrintService[0]; }
			@Override public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
				return new MultiDocPrintService[0];
			}
		});
	}

	/**
	 * Printable areas in inches, each offset by a quarter inch. LETTER_LESS_MARGINS is letter size
	 * less half an inch in each dimension.
	 */
	static final MediaPrintableArea A4 = new MediaPrintableArea(0.25f, 0.25f, 8.27f, 11.69f, MediaPrintableArea.INCH);
	static final MediaPrintableArea LETTER = new MediaPrintableArea(0.25f, 0.25f, 8.5f, 11f, MediaPrintableArea.INCH);
	static final MediaPrintableArea LETTER_LESS_MARGINS = new MediaPrintableArea(0.25f, 0.25f, 8f, 10.5f, MediaPrintableArea.INCH);
	static final MediaPrintableArea POSTCARD = new MediaPrintableArea(0.25f, 0.25f, 3.5f, 5.5f, MediaPrintableArea.INCH);

	PrintRequestAttributeSet printedWith;
	BufferedImage printedPage;

	@Before
	public void noRealPrinter() {
		// The registered default is cleared first, so a printer found now must come from
		// elsewhere, and the test is skipped.
		defaultService = null;
		Assume.assumeTrue("a real default printer exists", PrintServiceLookup.lookupDefaultPrintService() == null);
	}

	/** A printer offering the given printable areas, and every attribute category; its job draws page 0 on a letter-size (72 dpi) image. */
	PrintService printer(MediaPrintableArea... areas) {
		ClassLoader loader = getClass().getClassLoader();
		// Only print is handled: args[1] is the request attribute set, and args[0] is the Doc
		// whose print data must be a Printable. Every other method returns null.
		DocPrintJob job = (DocPrintJob) Proxy.newProxyInstance(loader, new Class<?>[] { DocPrintJob.class }, (proxy, m, args) -> {
			if (m.getName().equals("print")) {
				printedWith = (PrintRequestAttributeSet) args[1];
				printedPage = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
				((Printable) ((Doc) args[0]).getPrintData()).print(printedPage.createGraphics(), new PageFormat(), 0);
			}
			return null;
		});
		// createPrintJob gives the fake job, any getSupportedAttributeValues call gives the given
		// areas, and any isAttributeCategorySupported call gives TRUE. All other calls give null.
		return (PrintService) Proxy.newProxyInstance(loader, new Class<?>[] { PrintService.class }, (proxy, m, args) ->
				m.getName().equals("createPrintJob") ? job : m.getName().equals("getSupportedAttributeValues") ? areas
						: m.getName().equals("isAttributeCategorySupported") ? Boolean.TRUE : null);
	}

	static boolean black(BufferedImage image, int x, int y) {
		return (image.getRGB(x, y) & 0xFFFFFF) == 0;
	}

	@Test
	public void printsTheShippedPlaceholderToTheDefaultPrinter() throws Exception {
		defaultService = printer(A4, LETTER);
		// With A4 and LETTER offered, LETTER is requested together with full fidelity. The page
		// centre turns white while the corner at 10,10 keeps the blank image's black, because only
		// the imageable area of the default PageFormat is drawn.
		new PrintDriverThread().print(new File("images/8x11-300dpi-bnw.jpg"));
		assertEquals(LETTER, printedWith.get(MediaPrintableArea.class));
		assertEquals(Fidelity.FIDELITY_TRUE, printedWith.get(Fidelity.class));
		assertTrue(!black(printedPage, 306, 396) && black(printedPage, 10, 10)); // drawn in the imageable area only
		// most printers offer the page less its margins
		defaultService = printer(A4, POSTCARD, LETTER_LESS_MARGINS);
		// Among A4, POSTCARD and LETTER_LESS_MARGINS, the letter area less margins is picked.
		new PrintDriverThread().print(new File("images/8x11-300dpi-bnw.jpg"));
		assertEquals(LETTER_LESS_MARGINS, printedWith.get(MediaPrintableArea.class));
	}

	@Test
	public void failsWithoutAPrinterOrALetterSizeArea() throws Exception {
		File placeholder = new File("images/8x11-300dpi-bnw.jpg");
		try {
			// With no default service at all, print fails with a NullPointerException.
			new PrintDriverThread().print(placeholder);
			fail();
		} catch (NullPointerException e) {
			// no default print service
		}
		// A printer offering no letter-size area makes print throw.
		defaultService = printer(A4);
		try {
			new PrintDriverThread().print(placeholder);
			fail();
		} catch (RuntimeException e) {
			assertEquals("no media printable area found", e.getMessage());
		}
	}

	@Test
	public void landscapeImagesAreTurnedToFillThePortraitPageOnly() throws Exception {
		// A 400x300 image whose left half keeps the blank image's black, with the right half
		// white.
		BufferedImage landscape = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = landscape.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(200, 0, 200, 300); // left half stays black
		g.dispose();
		java.io.File file = tmp.newFile("landscape.png");
		ImageIO.write(landscape, "png", file);
		// PrintMe is an inner class, so it is created from a PrintDriverThread instance.
		Printable printable = new PrintDriverThread().new PrintMe(new File(file.getPath()));

		BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		// Page 0 is drawn on the portrait page. Turned a quarter, the black half ends on top:
		// 306,200 is black and 306,600 is white.
		assertEquals(Printable.PAGE_EXISTS, printable.print(page.createGraphics(), new PageFormat(), 0));
		assertTrue(black(page, 306, 200) && !black(page, 306, 600)); // a quarter turn clockwise puts the left half on top
		// There is one page, so index 1 gives NO_SUCH_PAGE.
		assertEquals(Printable.NO_SUCH_PAGE, printable.print(page.createGraphics(), new PageFormat(), 1));
		PageFormat landscapeFormat = new PageFormat();
		// A landscape PageFormat makes print throw. The message carries the orientation constant,
		// and LANDSCAPE is 0.
		landscapeFormat.setOrientation(PageFormat.LANDSCAPE);
		try {
			printable.print(page.createGraphics(), landscapeFormat, 0);
			fail();
		} catch (RuntimeException e) {
			assertEquals("unsupported page orienation 0", e.getMessage());
		}
	}
}
