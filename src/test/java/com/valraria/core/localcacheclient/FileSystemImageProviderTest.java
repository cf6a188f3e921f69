package com.valraria.core.localcacheclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.valraria.corp.ScannedImage;
import com.valraria.scanning.app.client.GetImageResult;
import com.valraria.scanning.app.server.ServerAppConfig;
import com.valraria.testsupport.TestDatabase;

import java.util.Arrays;

import net.model3.guice.DependencyInjector;
import net.model3.newfile.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The server's image store under ServerAppConfig's image directory, encrypted or plain as configured. */
public class FileSystemImageProviderTest {
	@Rule public TestDatabase db = new TestDatabase();
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	final byte[] page = "a scanned page".getBytes();
	ServerAppConfig config;
	FileSystemImageProvider store;

	@Before
	public void configure() {
		config = DependencyInjector.getInstance(ServerAppConfig.class);
		config.loadFromXml("<serverAppConfig><imageCacheDirectory>" + folder.getRoot() + "</imageCacheDirectory><aesCryptoConfig><password>test-key</password>"
				+ "<salt>ZGV2LXNhbHQ=</salt><iv>q1kHxM3Fz0bN8pRtW2vY6g==</iv></aesCryptoConfig></serverAppConfig>");
		store = DependencyInjector.getInstance(FileSystemImageProvider.class);
	}

	void useEncryption(boolean on) {
		config.loadFromXml("<serverAppConfig><useImageEncryption>" + on + "</useImageEncryption></serverAppConfig>");
	}

	void assertAnswer(int code, byte[] bytes) {
		GetImageResult result = store.getImageData("s", 7, 42, 0);
		assertEquals(code, result.getHttpCode());
		assertArrayEquals(bytes, result.getBytes());
	}

	@Test
	public void anEncryptedStoreKeepsOnlyCipherTextGivesThePageBackAndNeverOverwrites() {
		useEncryption(true);
		store.uploadImageData("s", 7, 42, 0, page);
		File stored = ScannedImage.getImageFile(null, 7, 42, 0);
		assertEquals("42-0.tiff.enc", stored.getName());
		assertFalse(Arrays.equals(page, stored.readBytes()));
		store.uploadImageData("s", 7, 42, 0, "another page".getBytes());
		assertAnswer(200, page);
	}

	@Test
	public void aPlainStoreKeepsThePageAsIsAndStillServesItOnceEncryptionIsOn() {
		useEncryption(false);
		store.uploadImageData("s", 7, 42, 0, page);
		assertArrayEquals(page, ScannedImage.getImageFile(null, 7, 42, 0).readBytes());
		useEncryption(true);
		assertAnswer(200, page);
	}

	@Test
	public void aMissingPageIs404WithNoBytes() {
		assertAnswer(404, new byte[0]);
	}
}
