/*
 * Guice module for tests and tools such as AhsCodeGen. It adds to the core bindings the
 * application name "junit", system properties as the property source, ServerBootstrapper as the
 * bootstrapper, and a singleton connection provider whose open returns null and whose close does
 * nothing. The constructor is private, so create, which returns get() of a fresh instance, is the
 * only way in from outside.
 */
package com.valraria.util;

import com.valraria.util.guice.AhsBootstrapper;
import com.valraria.util.guice.CoreGuiceModule;
import com.valraria.util.guice.server.ServerBootstrapper;
import com.google.inject.Module;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import java.sql.Connection;
import java.sql.SQLException;

import net.java.dev.properties.jdbc.ConnectionProvider;
import net.model3.guice.PropertySource;
import net.model3.guice.bootstrap.ApplicationName;
import net.model3.guice.standalone.SystemPropertySource;

public final class CoreGuiceModuleForTesting extends CoreGuiceModule {

    public static Module create() {
        return new CoreGuiceModuleForTesting().get();
    }

    private CoreGuiceModuleForTesting() {
    }

    @Override
    protected void configure() {
        super.configure();
        bind(ApplicationName.class).toInstance(new ApplicationName("junit"));
        bind(PropertySource.class).toInstance(new SystemPropertySource());
        bind(AhsBootstrapper.class).to(ServerBootstrapper.class);
    }

    @Provides
    @Singleton
    ConnectionProvider provideConnectionProvider() {
        return new ConnectionProvider() {

            @Override
            public Connection open() throws SQLException {
                return null;
            }

            @Override
            public void close(Connection connection) throws SQLException {
            }

        };
    }
}
