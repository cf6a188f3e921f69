/*
 * Creates a new AESCryptoEngine on each get from the AES settings in the server configuration; the
 * return type narrows CryptoEngine to AESCryptoEngine.
 */
package com.valraria.util.guice;

import com.valraria.core.crypto.AESCryptoEngine;
import com.valraria.core.crypto.CryptoEngine;
import com.valraria.scanning.app.server.ServerAppConfig;
import com.google.inject.Inject;
import com.google.inject.Provider;

public class ProviderServerAESCryptoEngine implements Provider<CryptoEngine> {
	@Inject ServerAppConfig _config;
	
	@Override public AESCryptoEngine get() {
		return new AESCryptoEngine(_config.getAESCryptoConfig());
	}
}
