/*
 * Runs both PDF-to-TIFF converters on a two-page PDF resource, using settings from
 * config/server.xml that config() rewrites so working files go to the temporary folder. The
 * ImageMagick test is skipped unless convert and gs both run; it reads the TIFF back and checks
 * the page count, the width and a mark found on the first page only. The BlackIce test shows that
 * a missing profile makes the conversion fail but keeps its working directory until
 * deleteWorkingDir. It then checks the command built once the profile exists.
 */
package com.valraria.core.localcacheclient;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valraria.scanning.app.client.ConvertImageResult;
import com.valraria.scanning.app.server.ServerAppConfig;
import com.valraria.scanning.device.MultipageTiffReader;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import net.model3.guice.bootstrap.ConfigurationDirectory;
import net.model3.newfile.Directory;
import net.model3.newfile.File;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PdfToTifConverterTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** The shipped server.xml with its working directory (and a BlackIce profiles directory) in the temporary folder. */
	private ServerAppConfig config() throws Exception {
		java.io.File dir = tmp.newFolder("config");
		// The regex dot does not match line breaks, so the tempWorkingDirectory element must sit
		// on one line. The profiles directory is inserted right after it, and the working path
		// contains a space.
		String xml = new String(Files.readAllBytes(Paths.get("config/server.xml")), UTF_8).replaceAll(
				"<tempWorkingDirectory>.*</tempWorkingDirectory>", "<tempWorkingDirectory>" + tmp.getRoot() + "/work dir</tempWorkingDirectory>"
						+ "<profilesDirectory>" + tmp.getRoot() + "/profiles</profilesDirectory>");
		Files.write(new java.io.File(dir, "server.xml").toPath(), xml.getBytes(UTF_8));
		return new ServerAppConfig(new ConfigurationDirectory(new Directory(dir.getPath())));
	}

	private static boolean installed(String... command) {
		try {
			// Exit code 0 means the tool is there; any exception, such as a command that cannot be
			// started, counts as absent.
			return new ProcessBuilder(command).redirectErrorStream(true).start().waitFor() == 0;
		} catch (Exception e) {
			return false;
		}
	}

	private static boolean black(BufferedImage image, int x, int y) {
		// The mask drops the alpha byte, so an opaque black pixel 0xFF000000 gives 0.
		return (image.getRGB(x, y) & 0xFFFFFF) == 0;
	}

	@Test
	public void twoPagePdfBecomesATiff() throws Exception {
		Assume.assumeTrue("ImageMagick and Ghostscript", installed("convert", "-version") && installed("gs", "-v"));
		ImageMagickPdfToTifConverter converter = new ImageMagickPdfToTifConverter(config());
		ConvertImageResult result = converter.convertPdfToTif(getClass().getResourceAsStream("two-pages.pdf"), null);
		assertTrue("see the log; ImageMagick's policy.xml may forbid PDF (.ci/run allows it)", result.getSuccess());

		List<BufferedImage> pages = MultipageTiffReader.instance.get().readMultipageTiff(result.getTifFile());
		assertEquals(2, pages.size());
		assertEquals(1700, pages.get(0).getWidth()); // 8.5 inches at the shipped -density 200
		assertTrue(black(pages.get(0), 800, 400)); // the bar drawn on page 1 only
		assertFalse(black(pages.get(1), 800, 400));
		converter.deleteWorkingDir(result);
		assertFalse(result.getWorkingDir().exists());
	}

	@Test
	public void blackIceNeedsItsProfileAndLeavesAFailedWorkingDirForCleanUp() throws Exception {
		// The profiles directory is configured here but not yet created.
		BlackIcePdfToTifConverter converter = new BlackIcePdfToTifConverter(config());
		ConvertImageResult result = converter.convertPdfToTif(getClass().getResourceAsStream("two-pages.pdf"), "fax");
		assertFalse(result.getSuccess());
		// The input PDF stays in the failed working directory as in.pdf.
		assertTrue(result.getWorkingDir().file("in.pdf").exists());
		converter.deleteWorkingDir(result);
		assertFalse(result.getWorkingDir().exists());

		String root = tmp.getRoot().getCanonicalPath();
		Directory profiles = new Directory(root + "/profiles");
		profiles.makeDirectories();
		profiles.file("fax.bip").write("profile");
		// The profile path is the profile name plus .bip in the profiles directory, and the output
		// directory is the output file's parent. The output name puts the base name out between
		// fixed markers, followed by .tif.
		assertEquals("\"convert\" -density 200 -monochrome -compress Group4 /PROFILEFILE=\"" + root + "/profiles/fax.bip\" /FILE=\""
				+ root + "/in.pdf\" /OUTPUTDIR=\"" + root + "\" /OUTPUTNAME=\"^<^<NONE^>^>out^<^<NONE^>^>.tif\"",
				converter.createCommand(new File(root + "/in.pdf"), new File(root + "/out.tif"), "fax"));
	}
}
