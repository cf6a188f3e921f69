/*
 * Registers the client's Guice bindings on top of CoreGuiceModule's: each service interface that
 * shared code asks for is tied here to a client-side class or provider. Settings come from system
 * properties, both data-access interfaces and the RPC interface resolve to remote implementations,
 * images come from the remote provider, and the log roller is created as soon as the injector is
 * built.
 */
package com.valraria.util.guice.client;

import com.valraria.client.tools.rpc.RPCClientInterface;
import com.valraria.core.crypto.CryptoEngine;
import com.valraria.core.localcacheclient.ImageProvider;
import com.valraria.core.localcacheclient.RemoteImageProvider;
import com.valraria.core.logs.LogFileRoller;
import com.valraria.core.logs.LogFileRollerImpl;
import com.valraria.corp.orm.ClientSideSessionContext;
import com.valraria.scanning.dao.ClientScanningDao;
import com.valraria.scanning.dao.ClientScanningDaoImpl;
import com.valraria.scanning.dao.ScanningDao;
import com.valraria.scanning.rpc.ProviderUpStreamUrlProviderForClient;
import com.valraria.scanning.rpc.RPCClient;
import com.valraria.scanning.rpc.UpStreamServerUrlProvider;
import com.valraria.util.SingleUserContext;
import com.valraria.util.UserContext;
import com.valraria.util.guice.AhsBootstrapper;
import com.valraria.util.guice.CoreGuiceModule;
import com.valraria.util.guice.Directories;
import com.google.inject.Scopes;

import net.java.dev.properties.jdbc.SessionContextStrategy;
import net.model3.guice.PropertySource;
import net.model3.guice.bootstrap.ApplicationName;
import net.model3.guice.bootstrap.LogDirectory;
import net.model3.guice.standalone.SystemPropertySource;

/**
 * The client's module (-Dguice.module=com.valraria.util.guice.client.ClientGuiceModule): every DAO
 * call goes to the server through RPCClient, and the beans it returns live in the one shared
 * ClientSideSession; one user for the whole program.
 */
public class ClientGuiceModule extends CoreGuiceModule {

	@Override
	protected void configure() {
		// Core bindings are added first; Guice refuses to build an injector with a key bound
		// twice, so nothing bound below may also be bound in the core module.
		super.configure();
		bind(AhsBootstrapper.class).to(ClientBootstrapper.class);
		bind(Directories.class).to(ClientDirectories.class);
		// The provider runs once per injector, and every injection gets that same LogDirectory.
		bind(LogDirectory.class).toProvider(ClientProviderLogDirectory.class).in(Scopes.SINGLETON);
		bind(ApplicationName.class).toInstance(new ApplicationName("client"));
		bind(PropertySource.class).toInstance(new SystemPropertySource());
		bind(UserContext.class).to(SingleUserContext.class);
		// Both data-access interfaces resolve to the same implementation class, so code written
		// against either one gets the client implementation.
		bind(ScanningDao.class).to(ClientScanningDaoImpl.class);
		bind(ClientScanningDao.class).to(ClientScanningDaoImpl.class);
		bind(SessionContextStrategy.class).to(ClientSideSessionContext.class);
		bind(RPCClientInterface.class).to(RPCClient.class);
		bind(UpStreamServerUrlProvider.class).toProvider(ProviderUpStreamUrlProviderForClient.class).in(Scopes.SINGLETON);
		bind(ImageProvider.class).to(RemoteImageProvider.class);
		// ClientCryptoEngine is a singleton, so every injection shares its one lazily built AES
		// engine.
		bind(CryptoEngine.class).to(ClientCryptoEngine.class);
		// Eager: Guice creates the roller while building the injector, even if nothing ever
		// injects it.
		bind(LogFileRoller.class).to(LogFileRollerImpl.class).asEagerSingleton();
	}
}
