/*
 * Checks that the AES and BouncyCastle engines, built from the same AESCryptoConfig, encrypt and
 * decrypt interchangeably, including through the string form of EncryptedData. The config is read
 * from a copy of config/server.xml. A config with another password must fail to decrypt. Each test
 * copies the file into its own temporary folder, so rewriting the copy leaves the shipped file
 * alone.
 */
package com.valraria.core.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import com.valraria.scanning.app.server.ServerAppConfig;

import net.model3.guice.bootstrap.ConfigurationDirectory;
import net.model3.newfile.Directory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CryptoEngineTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private AESCryptoConfig config(Path dir) {
		return new ServerAppConfig(new ConfigurationDirectory(new Directory(dir.toString()))).getAESCryptoConfig();
	}

	private static byte[] imageBytes() {
		byte[] image = new byte[5000];
		// Multiplying by 31 and keeping the low byte gives a varied pattern: for i = 9, the
		// product 279 becomes 23.
		for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 31);
		return image;
	}

	@Test
	public void bothEnginesEncryptAndDecryptImageBytesWithTheShippedServerXml() throws Exception {
		Path dir = tmp.newFolder().toPath();
		// The relative path assumes the tests run from the project directory.
		Files.copy(Paths.get("config/server.xml"), dir.resolve("server.xml"));
		AESCryptoConfig config = config(dir);
		CryptoEngine aes = new AESCryptoEngine(config);
		CryptoEngine bc = new BouncyCastleCryptoEngine(config);
		byte[] image = imageBytes();

		EncryptedData encrypted = aes.encrypt(new DecryptedData(image));
		// The first 5000 bytes of the ciphertext must differ from the plain bytes; copyOf pads
		// with zeros if the ciphertext is shorter.
		assertFalse(Arrays.equals(image, Arrays.copyOf(encrypted.getBytes(), image.length)));
		assertArrayEquals(image, aes.decrypt(encrypted).getBytes());
		// the same settings give the same key, mode and padding in both engines
		assertArrayEquals(image, bc.decrypt(encrypted).getBytes());
		assertArrayEquals(image, aes.decrypt(bc.encrypt(new DecryptedData(image))).getBytes());
		// EncryptedData rebuilt from its string form decrypts to the same bytes.
		assertArrayEquals(image, bc.decrypt(new EncryptedData(encrypted.toString())).getBytes());
	}

	@Test(expected = RuntimeException.class)
	public void anotherPasswordDoesNotDecrypt() throws Exception {
		Path dir = tmp.newFolder().toPath();
		Files.copy(Paths.get("config/server.xml"), dir.resolve("server.xml"));
		EncryptedData encrypted = new AESCryptoEngine(config(dir)).encrypt(new DecryptedData(imageBytes()));
		// The settings file now names the password "other"; the test passes only if decrypting
		// with it throws a RuntimeException.
		Files.write(dir.resolve("server.xml"), ("<serverAppConfig><aesCryptoConfig><password>other</password><salt>ZGV2LXNhbHQ=</salt>"
				+ "<iv>q1kHxM3Fz0bN8pRtW2vY6g==</iv></aesCryptoConfig></serverAppConfig>").getBytes(StandardCharsets.UTF_8));
		new AESCryptoEngine(config(dir)).decrypt(encrypted);
	}
}
