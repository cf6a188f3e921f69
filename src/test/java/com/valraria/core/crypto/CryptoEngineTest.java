package com.valraria.core.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import com.valraria.scanning.app.server.ServerAppConfig;

import net.model3.guice.bootstrap.ConfigurationDirectory;
import net.model3.newfile.Directory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CryptoEngineTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private ServerAppConfig load(String body) throws Exception {
		Path dir = tmp.newFolder().toPath();
		Files.write(dir.resolve("server.xml"), ("<serverAppConfig>" + body + "</serverAppConfig>").getBytes(StandardCharsets.UTF_8));
		return new ServerAppConfig(new ConfigurationDirectory(new Directory(dir.toString())));
	}

	private AESCryptoConfig config() throws Exception {
		return load("<useImageEncryption>true</useImageEncryption><aesCryptoConfig>"
				+ "<password>scan-secret</password><salt>c2FsdHNhbHQ=</salt><iv>AAECAwQFBgcICQoLDA0ODw==</iv>"
				+ "</aesCryptoConfig>").getAESCryptoConfig();
	}

	private static byte[] imageBytes() {
		byte[] image = new byte[5000];
		for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 31);
		return image;
	}

	@Test
	public void bothEnginesEncryptAndDecryptImageBytesFromServerXml() throws Exception {
		AESCryptoConfig config = config();
		CryptoEngine aes = new AESCryptoEngine(config);
		CryptoEngine bc = new BouncyCastleCryptoEngine(config);
		byte[] image = imageBytes();

		EncryptedData encrypted = aes.encrypt(new DecryptedData(image));
		assertFalse(Arrays.equals(image, Arrays.copyOf(encrypted.getBytes(), image.length)));
		assertArrayEquals(image, aes.decrypt(encrypted).getBytes());
		// the same settings give the same key, mode and padding in both engines
		assertArrayEquals(image, bc.decrypt(encrypted).getBytes());
		assertArrayEquals(image, aes.decrypt(bc.encrypt(new DecryptedData(image))).getBytes());
		assertArrayEquals(image, bc.decrypt(new EncryptedData(encrypted.toString())).getBytes());
	}

	@Test(expected = RuntimeException.class)
	public void anotherPasswordDoesNotDecrypt() throws Exception {
		EncryptedData encrypted = new AESCryptoEngine(config()).encrypt(new DecryptedData(imageBytes()));
		AESCryptoConfig other = load("<aesCryptoConfig><password>other</password><salt>c2FsdHNhbHQ=</salt>"
				+ "<iv>AAECAwQFBgcICQoLDA0ODw==</iv></aesCryptoConfig>").getAESCryptoConfig();
		new AESCryptoEngine(other).decrypt(encrypted);
	}

	@Test
	public void withoutTheElementEncryptionStaysOff() throws Exception {
		ServerAppConfig config = load("");
		assertNull(config.getAESCryptoConfig());
		assertFalse(config.getUseImageEncryption());
	}
}
