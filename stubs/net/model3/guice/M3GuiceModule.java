// Stand-in for net.model3.guice.M3GuiceModule (not served by any registry): the framework's base module. It binds the
// LifeCycleManager (and registers with it every injected object that implements LifeCycleListeners.*, calling
// InjectionCompletedListener.injectionComplete() after injection), the default log and cache directories, and
// declares the Set<Converter> multibinding. Application modules override it (Modules.override).
package net.model3.guice;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.matcher.Matchers;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.spi.InjectionListener;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;

import net.model3.bean.converters.Converter;
import net.model3.bean.converters.ConverterFactory;
import net.model3.guice.bootstrap.CacheDirectory;
import net.model3.guice.bootstrap.ConfigurationDirectory;
import net.model3.guice.bootstrap.LogDirectory;
import net.model3.guice.bootstrap.ProviderLogDirectory;
import net.model3.newfile.Directory;

public class M3GuiceModule extends AbstractModule {
	private final LifeCycleManager _lifeCycleManager = new LifeCycleManager();

	@Override protected void configure() {
		bind(LifeCycleManager.class).toInstance(_lifeCycleManager);
		bindListener(Matchers.any(), new TypeListener() {
			@Override public <I> void hear(TypeLiteral<I> type, TypeEncounter<I> encounter) {
				Class<?> raw = type.getRawType();
				if (LifeCycleListeners.Bootstrap.class.isAssignableFrom(raw) || LifeCycleListeners.Config.class.isAssignableFrom(raw)
						|| LifeCycleListeners.Destroy.class.isAssignableFrom(raw) || InjectionCompletedListener.class.isAssignableFrom(raw))
					encounter.register((InjectionListener<I>) M3GuiceModule.this::afterInjection);
			}
		});
		Multibinder.newSetBinder(binder(), Converter.class);
		requestStaticInjection(ConverterFactory.class);
		bind(LogDirectory.class).toProvider(ProviderLogDirectory.class).in(Scopes.SINGLETON);
	}

	/** The "cache" subdirectory of the configuration directory, created if absent. */
	@Provides @Singleton CacheDirectory provideCacheDirectory(ConfigurationDirectory configurationDirectory) {
		Directory dir = configurationDirectory.get().subDirectory("cache");
		dir.makeDirectories();
		return new CacheDirectory(dir);
	}

	private void afterInjection(Object injectee) {
		if (injectee instanceof InjectionCompletedListener) {
			try {
				((InjectionCompletedListener) injectee).injectionComplete();
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new RuntimeException("injectionComplete failed for " + injectee.getClass().getName(), e);
			}
		}
		_lifeCycleManager.register(injectee);
	}
}
