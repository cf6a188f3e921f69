/*
 * Loads XML into the injected ServerAppConfig that sets the temporary folder as image cache and
 * turns encryption off. It then stores a page twice under the same key, turns encryption on and
 * reads the page back through the store.
 */
package com.valraria.core.localcacheclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.valraria.corp.ScannedImage;
import com.valraria.scanning.app.client.GetImageResult;
import com.valraria.scanning.app.server.ServerAppConfig;
import com.valraria.testsupport.TestDatabase;

import net.model3.guice.DependencyInjector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The server's image store under ServerAppConfig's image directory (its encrypted store: ScanningServerTest). */
public class FileSystemImageProviderTest {
	@Rule public TestDatabase db = new TestDatabase();
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aStoredPageIsNeverOverwrittenAndAPlainOneIsStillServedOnceEncryptionIsOn() {
		byte[] page = "a scanned page".getBytes();
		ServerAppConfig config = DependencyInjector.getInstance(ServerAppConfig.class);
		config.loadFromXml("<serverAppConfig><imageCacheDirectory>" + folder.getRoot() + "</imageCacheDirectory><aesCryptoConfig><password>test-key</password>"
				+ "<salt>ZGV2LXNhbHQ=</salt><iv>q1kHxM3Fz0bN8pRtW2vY6g==</iv></aesCryptoConfig><useImageEncryption>false</useImageEncryption></serverAppConfig>");
		FileSystemImageProvider store = DependencyInjector.getInstance(FileSystemImageProvider.class);

		// The second upload under the same key must leave the first bytes on disk; they are read
		// directly through ScannedImage.getImageFile.
		store.uploadImageData("s", 7, 42, 0, page);
		store.uploadImageData("s", 7, 42, 0, "another page".getBytes());
		assertArrayEquals(page, ScannedImage.getImageFile(null, 7, 42, 0).readBytes());
		// Only the flag is given here; the read below still finds the page, so the cache directory
		// set before stays in effect.
		config.loadFromXml("<serverAppConfig><useImageEncryption>true</useImageEncryption></serverAppConfig>");
		GetImageResult result = store.getImageData("s", 7, 42, 0);
		// The plain file written while encryption was off is served as it is.
		assertEquals(200, result.getHttpCode());
		assertArrayEquals(page, result.getBytes());
	}
}
