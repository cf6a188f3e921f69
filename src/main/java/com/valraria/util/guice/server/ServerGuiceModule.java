/*
 * Binds the server's services on top of CoreGuiceModule's and supplies the JDBC chain. One
 * DataSource is built from the configured database settings, and both a freshly opened Connection
 * per injection and a singleton ConnectionProvider draw their connections from it. Users are
 * tracked per thread, and connection transactions and the crypto engine come from providers.
 */
package com.valraria.util.guice.server;

import com.valraria.core.crypto.CryptoEngine;
import com.valraria.core.logs.LogFileRoller;
import com.valraria.core.logs.LogFileRollerImpl;
import com.valraria.esb.ConnectionTransaction;
import com.valraria.esb.EventHandlerFactory;
import com.valraria.esb.ServerEventHandlerFactory;
import com.valraria.scanning.app.server.ServerAppConfig;
import com.valraria.scanning.dao.ScanningDao;
import com.valraria.scanning.dao.ServerScanningDao;
import com.valraria.scanning.dao.ServerScanningDaoImpl;
import com.valraria.util.ThreadLocalUserContext;
import com.valraria.util.UserContext;
import com.valraria.util.guice.AhsBootstrapper;
import com.valraria.util.guice.CoreGuiceModule;
import com.valraria.util.guice.Directories;
import com.valraria.util.guice.ProviderServerAESCryptoEngine;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.Singleton;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import net.java.dev.properties.jdbc.ConnectionProvider;
import net.model3.guice.PropertySource;
import net.model3.guice.bootstrap.ApplicationName;
import net.model3.guice.bootstrap.LogDirectory;
import net.model3.guice.standalone.SystemPropertySource;

/**
 * The server's module, also used by the command-line tools (named by the classpath resource
 * guice.module): the database is the one ServerAppConfig.getDatabaseConfig() names.
 */
public class ServerGuiceModule extends CoreGuiceModule {

	@Override
	protected void configure() {
		super.configure();
		bind(AhsBootstrapper.class).to(ServerBootstrapper.class);
		bind(UserContext.class).to(ThreadLocalUserContext.class);
		bind(Directories.class).to(ServerDirectories.class);
		// The application name is read from the app.name system property once, while the module is
		// configured, and falls back to "server" when that property is unset.
		bind(ApplicationName.class).toInstance(new ApplicationName(System.getProperty("app.name", "server")));
		bind(PropertySource.class).toInstance(new SystemPropertySource());
		bind(LogDirectory.class).toProvider(ServerProviderLogDirectory.class).in(Scopes.SINGLETON);
		bind(EventHandlerFactory.class).to(ServerEventHandlerFactory.class);
		// Unscoped, so Guice calls the provider on each injection; within one transaction the
		// provider returns the same object.
		bind(ConnectionTransaction.class).toProvider(ProviderConnectionTransaction.class);
		bind(ScanningDao.class).to(ServerScanningDaoImpl.class);
		bind(ServerScanningDao.class).to(ServerScanningDaoImpl.class);
		bind(CryptoEngine.class).toProvider(ProviderServerAESCryptoEngine.class);
		// Eager singleton: building the injector is enough to create the roller and have it
		// schedule its jobs, as LogFileRollerImplTest shows.
		bind(LogFileRoller.class).to(LogFileRollerImpl.class).asEagerSingleton();
	}

	@Provides
	@Singleton
	DataSource provideDataSource(ServerAppConfig config) {
		return config.getDatabaseConfig().createDataSource();
	}

	@Provides
	Connection provideConnection(DataSource dataSource) throws SQLException {
		return dataSource.getConnection();
	}

	@Provides
	@Singleton
	ConnectionProvider provideConnectionProvider(final DataSource dataSource) {
		return new ConnectionProvider() {
			@Override
			public Connection open() throws SQLException {
				return dataSource.getConnection();
			}

			@Override
			public void close(Connection connection) throws SQLException {
				connection.close();
			}
		};
	}
}
