/*
 * Application Guice bindings layered over M3GuiceModule: get returns that module with these
 * bindings taking precedence. configure supplies the converters, the production flag, the
 * singleton providers and the ISeries SQL setup.
 */
package com.valraria.util.guice;

import com.valraria.corp.cdl.CDLEntityConverter;
import com.valraria.corp.orm.ISeriesNullForeignKeyChecker;
import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.Provider;
import com.google.inject.Scopes;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.util.Modules;

import java.util.concurrent.ScheduledExecutorService;

import net.java.dev.properties.jdbc.NullForeignKeyChecker;
import net.java.dev.properties.jdbc.SessionConfiguration;
import net.java.dev.properties.jdbc.dialect.ISeriesDialect;
import net.java.dev.properties.jdbc.dialect.SQLDialect;
import net.model3.bean.ReflectionTool;
import net.model3.bean.converters.Converter;
import net.model3.chrono.DateTimeConverter;
import net.model3.guice.M3GuiceModule;
import net.model3.guice.bootstrap.Bootstrapper;
import net.model3.guice.bootstrap.ConfigurationDirectory;
import net.model3.guice.bootstrap.InProduction;

@Singleton
public class CoreGuiceModule extends AbstractModule implements Provider<Module> {
	@Override public Module get() {
		// Modules.override makes any key bound both here and in M3GuiceModule resolve to the
		// binding here, rather than failing as a duplicate binding.
		return Modules.override(new M3GuiceModule()).with(this);
	}
    protected void configure() {
    	// Multibinder adds to a set of Converter, so other modules can contribute more converters
    	// to the same set.
    	Multibinder<Converter> multiBinder = Multibinder.newSetBinder(binder(), Converter.class);
    	multiBinder.addBinding().to(CDLEntityConverter.class);
    	multiBinder.addBinding().to(DateTimeConverter.class);
    	
        bind(Bootstrapper.class).to(AhsBootstrapper.class);
        // Every injection of a Boolean annotated with InProduction receives true.
        bind(Boolean.class).annotatedWith(InProduction.class).toInstance(true);
        bind(ConfigurationDirectory.class).toProvider(ProviderConfigurationDirectory.class).in(Scopes.SINGLETON);
        bind(ReflectionTool.class).toProvider(ProviderReflectionTool.class).in(Scopes.SINGLETON);
        
        // Singleton scope gives one executor per injector, so its shutdown listener is registered
        // only once.
        bind(ScheduledExecutorService.class).toProvider(ProviderScheduledExecutor.class).in(Scopes.SINGLETON);
        bind(SessionConfiguration.class).toProvider(ProviderBaseORMConfiguration.class).in(Scopes.SINGLETON);
        bind(NullForeignKeyChecker.class).to(ISeriesNullForeignKeyChecker.class);
        bind(SQLDialect.class).to(ISeriesDialect.class);
    }
}
