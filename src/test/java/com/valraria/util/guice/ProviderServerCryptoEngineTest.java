package com.valraria.util.guice;

import static org.junit.Assert.assertArrayEquals;

import com.valraria.core.crypto.CryptoEngine;
import com.valraria.core.crypto.DecryptedData;
import com.valraria.scanning.app.server.ServerAppConfig;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.model3.guice.bootstrap.ConfigurationDirectory;
import net.model3.newfile.Directory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProviderServerCryptoEngineTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void serverProvidersBuildInteroperableEnginesFromTheShippedServerXml() throws Exception {
		Path dir = tmp.getRoot().toPath();
		Files.copy(Paths.get("config/server.xml"), dir.resolve("server.xml"));
		ServerAppConfig config = new ServerAppConfig(new ConfigurationDirectory(new Directory(dir.toString())));
		Injector injector = Guice.createInjector(b -> b.bind(ServerAppConfig.class).toInstance(config));
		CryptoEngine aes = injector.getInstance(ProviderServerAESCryptoEngine.class).get();
		CryptoEngine bc = injector.getInstance(ProviderServerBouncyCastleCryptoEngine.class).get();

		byte[] image = "II*\0 scanned page bytes".getBytes(StandardCharsets.ISO_8859_1);
		assertArrayEquals(image, bc.decrypt(aes.encrypt(new DecryptedData(image))).getBytes());
		assertArrayEquals(image, aes.decrypt(bc.encrypt(new DecryptedData(image))).getBytes());
	}
}
