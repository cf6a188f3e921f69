/*
 * Drives the scanning client's own services against an embedded server started once for the class,
 * with image encryption on. Every stored or downloaded image is therefore decrypted before it is
 * compared with the original page. signIn must run first: it stores the session id that uploads,
 * downloads and log sending read. It also builds the one small black-and-white TIFF page that all
 * tests share. The tests cover a queued upload, a direct upload with download, thumbnails and
 * printing, a missing image, a request without a session, and log upload, including a refused one.
 */
package com.valraria.scanning.app.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valraria.client.tools.ServerUrlProvider;
import com.valraria.client.tools.SessionIdProvider;
import com.valraria.core.crypto.CryptoEngine;
import com.valraria.core.crypto.EncryptedData;
import com.valraria.core.localcacheclient.RemoteImageProvider;
import com.valraria.core.logs.LogSender;
import com.valraria.core.scanning.gui.ScannedImageProxy;
import com.valraria.corp.ScanBatch;
import com.valraria.corp.ScannedImage;
import com.valraria.scanning.app.client.ImageUploadServiceImpl;
import com.valraria.scanning.dao.ClientScanningDao;
import com.valraria.testsupport.TestServer;
import com.valraria.util.PrintingService;
import com.valraria.util.guice.Directories;
import java.awt.Color;
import java.awt.Graphics2D;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import net.model3.guice.DependencyInjector;
import net.model3.guice.bootstrap.LogDirectory;
import net.model3.imaging.Size;
import net.model3.net.UrlX;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** The server's image store and log upload, reached through the client's own code; images are encrypted on both sides. */
public class ScanningServerTest {
	/**
	 * One server for the whole class, seeded from the scanning rows script, with image encryption
	 * turned on and AES settings given inline.
	 */
	@ClassRule public static final TestServer server = new TestServer("com/valraria/scanning/dao/scanning-rows.sql", "<useImageEncryption>true</useImageEncryption>"
			+ "<aesCryptoConfig><password>test-key</password><salt>ZGV2LXNhbHQ=</salt><iv>q1kHxM3Fz0bN8pRtW2vY6g==</iv></aesCryptoConfig>");

	/**
	 * A 40x60 TIFF of all-zero pixels, written once in signIn and reused by every test.
	 */
	static byte[] page;

	@BeforeClass
	public static void signIn() throws Exception {
		// Exchanges the test token for a session and stores its id in SessionIdProvider, where
		// later calls pick it up.
		DependencyInjector.getInstance(SessionIdProvider.class).set(DependencyInjector.getInstance(ClientScanningDao.class).resolveSecurityToken("TKN0042JDOE1").getToken());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_BYTE_BINARY), "tiff", out);
		page = out.toByteArray();
	}

	/**
	 * Builds an image reference carrying only the batch id, the image id and the uploaded flag,
	 * which is what getImageData and getImageProxy need here to reach the server copy.
	 */
	static ScannedImage image(long batchId, long imageId) {
		ScannedImage image = new ScannedImage();
		image.batch.set(new ScanBatch());
		image.batch.get().id.set(batchId);
		image.id.set(imageId);
		image.uploaded.set(true);
		return image;
	}

	/**
	 * Runs stored or downloaded bytes back through the injected CryptoEngine so they can be
	 * compared with page.
	 */
	static byte[] decrypt(byte[] data) {
		return DependencyInjector.getInstance(CryptoEngine.class).decrypt(new EncryptedData(data)).getBytes();
	}

	/**
	 * Lists the regular files under a server directory recursively. try-with-resources closes the
	 * stream, because Files.walk keeps directory handles open until then.
	 */
	static List<Path> files(String dir) throws Exception {
		try (Stream<Path> paths = Files.walk(new File(server.serverDirectory(), dir).toPath())) {
			return paths.filter(Files::isRegularFile).collect(Collectors.toList());
		}
	}

	@Test(timeout = 20000)
	public void aQueuedPageArrivesEncryptedInTheServersStore() throws Exception {
		// The upload service works from a queue directory in the background. The loop polls until
		// that directory is empty, and the 20-second timeout ends the test if the queue never
		// drains.
		DependencyInjector.getInstance(ImageUploadServiceImpl.class).queue(7, 41, 0, page);
		while (!DependencyInjector.getInstance(Directories.class).scannedImageUploadQueue().files().isEmpty())
			Thread.sleep(50);
		// The stored name ends in the image id, the trailing 0 passed to queue, and .tiff.enc.
		Path stored = files("images").stream().filter(p -> p.endsWith("41-0.tiff.enc")).findFirst().get();
		assertArrayEquals(page, decrypt(Files.readAllBytes(stored)));
	}

	@Test
	public void anUploadedPageComesBackByteEqualAndIsDrawnWithItsThumbnail() throws Exception {
		DependencyInjector.getInstance(RemoteImageProvider.class).uploadImageData(DependencyInjector.getInstance(SessionIdProvider.class).get(), 7, 42, 0, page);
		ScannedImage image = image(7, 42);
		// getImageData returns the bytes encrypted, and decrypting them gives back page byte for
		// byte.
		assertArrayEquals(page, decrypt(image.getImageData().getBytes()));
		ScannedImageProxy proxy = image.getImageProxy();
		// findImage and getImage give the full 60-pixel height, and a request for 20x30 is scaled
		// to a height of 30.
		assertEquals(60, proxy.findImage().getHeight());
		assertEquals(60, proxy.getImage().getHeight());
		assertEquals(30, proxy.getImage(new Size(20, 30)).getHeight());
		// A thumbnail file named after image 42 is now cached, and asking for the same size again
		// still gives a height of 30.
		assertTrue(DependencyInjector.getInstance(Directories.class).thumbnails().files().stream().anyMatch(f -> f.getName().startsWith("scannedimage-42-0-")));
		assertEquals(30, proxy.getImage(new Size(20, 30)).getHeight());
		// printed, it fills the imageable area of a page with margins and no more
		BufferedImage sheet = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = sheet.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 300, 300);
		Paper paper = new Paper();
		paper.setSize(300, 300);
		// The imageable area runs from 72,72 to 172,222, 100 wide and 150 high.
		paper.setImageableArea(72, 72, 100, 150);
		PageFormat format = new PageFormat();
		format.setPaper(paper);
		new PrintingService.ScannedImagesPrintable(Arrays.asList(image)).print(g, format, 0);
		// -1 is opaque white and 0xff000000 opaque black. The page pixels are all zero, so the
		// image prints black. The sheet is white just outside the area at 70,70, black just inside
		// at 73,73 and 171,221, and white again past the far corner at 174,224.
		assertEquals(Arrays.asList(-1, 0xff000000, 0xff000000, -1), Arrays.asList(sheet.getRGB(70, 70), sheet.getRGB(73, 73), sheet.getRGB(171, 221), sheet.getRGB(174, 224)));
	}

	@Test(timeout = 20000)
	public void aMissingPageAnswers404AndIsDrawnAsNotFound() throws Exception {
		ScannedImage image = image(7, 43);
		// Image 43 was never uploaded, so the server answers 404 and no local image file is
		// created.
		assertEquals(404, image.getImageData().getHttpCode());
		assertFalse(image.getImageFile().exists());

		ScannedImageProxy proxy = new ScannedImageProxy(image);
		// findImage starts loading and tells listeners when the proxy changes. The latch waits for
		// that change, for up to 15 seconds, before the proxy is expected to hold the shared
		// not-found image.
		CountDownLatch changed = new CountDownLatch(1);
		ScannedImageProxy.ProxyListener listener = changed::countDown;
		proxy.addListener(listener);
		proxy.findImage();
		changed.await(15, TimeUnit.SECONDS);
		assertSame(ScannedImageProxy._imageNotFoundImageProxy.getImage(), proxy.findImage());
		proxy.removeListener(listener);
	}

	@Test
	public void withoutASessionImagesAreRefused() {
		// An empty session id is refused with 401 before the image is looked up.
		assertEquals(401, DependencyInjector.getInstance(RemoteImageProvider.class).getImageData("", 7, 42, 0).getHttpCode());
	}

	@Test
	public void sentLogsAreKeptOnTheServer() throws Exception {
		// Puts a log file in the client log directory so that LogSender has something to zip and
		// send.
		Files.writeString(new File(DependencyInjector.getInstance(LogDirectory.class).get().asFile(), "client.log").toPath(), "a client log line");
		DependencyInjector.getInstance(LogSender.class).run();
		// Takes the first file under client-logs, so this relies on the upload above being the
		// only one there.
		Path zip = files("logs/client-logs").get(0);
		assertTrue(zip.getFileName().toString().startsWith("logs-jdoe-"));
		try (ZipFile entries = new ZipFile(zip.toFile())) {
			assertEquals("a client log line", new String(entries.getInputStream(entries.getEntry("client.log")).readAllBytes()));
		}
		SessionIdProvider session = DependencyInjector.getInstance(SessionIdProvider.class);
		ServerUrlProvider serverUrl = DependencyInjector.getInstance(ServerUrlProvider.class);
		String signedIn = session.get();
		UrlX url = serverUrl.get();
		// With no session and a server URL pointing at a path that does not exist, the upload
		// fails. LogSender must report this as an exception rather than return normally.
		session.set("");
		serverUrl.set(url.subPath("/missing"));
		try {
			DependencyInjector.getInstance(LogSender.class).run();
			fail("an upload the server refuses must not pass for a sent one");
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("unable to upload logs"));
		} finally {
			// Puts the URL and session back so that later tests still reach the server signed in.
			serverUrl.set(url);
			session.set(signedIn);
		}
	}
}
