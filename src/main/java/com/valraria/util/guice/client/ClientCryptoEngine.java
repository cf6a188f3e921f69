package com.valraria.util.guice.client;

import com.valraria.core.crypto.AESCryptoEngine;
import com.valraria.core.crypto.CryptoEngine;
import com.valraria.core.crypto.CryptoHelper;
import com.valraria.core.crypto.DecryptedData;
import com.valraria.core.crypto.EncryptedData;
import com.valraria.scanning.app.server.ServerAppConfig;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * The client's engine: AES over the aesCryptoConfig of the client's settings (server.xml in its
 * configuration directory), built on first use, so a client that never encrypts needs none.
 */
@Singleton
public class ClientCryptoEngine implements CryptoEngine {
	@Inject ServerAppConfig _config;
	private CryptoEngine _engine;

	/**
	 * Built on the first call and kept, under this object's lock, so concurrent first calls make
	 * one AESCryptoEngine. The AES settings are read only then; later changes to the config do not
	 * reach the engine already built.
	 */
	synchronized CryptoEngine engine() {
		if (_engine == null)
			_engine = new AESCryptoEngine(_config.getAESCryptoConfig());
		return _engine;
	}

	@Override public EncryptedData encrypt(DecryptedData d) {
		return engine().encrypt(d);
	}

	@Override public DecryptedData decrypt(EncryptedData d) {
		return engine().decrypt(d);
	}

	@Override public CryptoHelper getCryptoHelper() {
		return engine().getCryptoHelper();
	}
}
