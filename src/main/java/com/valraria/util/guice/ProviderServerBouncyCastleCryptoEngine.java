/*
 * Creates a new BouncyCastleCryptoEngine on each get, configured from the same AES settings of the
 * server configuration that the AES provider uses.
 */
package com.valraria.util.guice;

import com.valraria.core.crypto.BouncyCastleCryptoEngine;
import com.valraria.core.crypto.CryptoEngine;
import com.valraria.scanning.app.server.ServerAppConfig;
import com.google.inject.Inject;
import com.google.inject.Provider;

public class ProviderServerBouncyCastleCryptoEngine implements Provider<CryptoEngine> {
	@Inject ServerAppConfig _config;
	
	@Override public BouncyCastleCryptoEngine get() {
		return new BouncyCastleCryptoEngine(_config.getAESCryptoConfig());
	}
}
