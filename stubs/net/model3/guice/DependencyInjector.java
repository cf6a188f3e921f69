// Stand-in for net.model3.guice.DependencyInjector (not served by any registry): holds the process-wide Guice
// Injector. It is created on first use from the modules given to set(), or else from the module class named by the
// system property guice.module or by the first line of the classpath resource guice.module (a Module, or a
// Provider<Module> whose get() is used). Once created, the bound Bootstrapper runs, then the postBootstrap listeners;
// the preDestroy listeners run at JVM shutdown.
package net.model3.guice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;

import com.google.inject.Binding;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;

import net.model3.guice.bootstrap.Bootstrapper;

public class DependencyInjector {
	private static final String MODULE_PROPERTY = "guice.module";

	private static Module[] _modules;
	private static Injector _injector;
	private static boolean _creating;

	/** Sets the modules of the injector; the next get() creates a new injector from them. */
	public static synchronized void set(Module... modules) {
		_modules = modules.clone();
		_injector = null;
	}

	public static synchronized Injector get() {
		if (_injector == null) {
			if (_creating)
				throw new IllegalStateException("the injector was asked for while it is being created");
			_creating = true;
			try {
				Injector injector = Guice.createInjector(_modules != null ? _modules : new Module[] { findModule() });
				_injector = injector;
				bootstrap(injector);
			} catch (RuntimeException | Error e) {
				_injector = null;
				throw e;
			} finally {
				_creating = false;
			}
		}
		return _injector;
	}

	public static <T> T getInstance(Class<T> type) {
		return get().getInstance(type);
	}

	/** Injects the members of an object that the injector did not create. */
	public static void inject(Object object) {
		get().injectMembers(object);
	}

	private static void bootstrap(Injector injector) {
		Binding<LifeCycleManager> managerBinding = injector.getExistingBinding(Key.get(LifeCycleManager.class));
		LifeCycleManager manager = managerBinding != null ? managerBinding.getProvider().get() : null;
		Binding<Bootstrapper> bootstrapperBinding = injector.getExistingBinding(Key.get(Bootstrapper.class));
		if (bootstrapperBinding != null) {
			Bootstrapper bootstrapper = bootstrapperBinding.getProvider().get();
			bootstrapper.bootstrap();
			if (manager != null)
				manager.register(bootstrapper);
		}
		if (manager != null) {
			manager.bootstrap.fire();
			Runtime.getRuntime().addShutdownHook(new Thread(manager.destroy::fire, "life-cycle-destroy"));
		}
	}

	private static Module findModule() {
		String name = System.getProperty(MODULE_PROPERTY);
		if (name == null || name.isBlank())
			name = readModuleResource();
		if (name == null)
			throw new IllegalStateException("no Guice module: neither the system property " + MODULE_PROPERTY + " nor the classpath resource "
					+ MODULE_PROPERTY + " is set (and DependencyInjector.set was not called)");
		try {
			Class<?> type = Class.forName(name.trim(), true, classLoader());
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			Object module = constructor.newInstance();
			if (module instanceof javax.inject.Provider)
				module = ((javax.inject.Provider<?>) module).get();
			if (!(module instanceof Module))
				throw new IllegalStateException(name + " is neither a com.google.inject.Module nor a Provider<Module>");
			return (Module) module;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("unable to create the Guice module " + name, e);
		}
	}

	/** The first non-blank line (not a # comment) of the classpath resource guice.module, or null. */
	private static String readModuleResource() {
		InputStream in = classLoader().getResourceAsStream(MODULE_PROPERTY);
		if (in == null)
			return null;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null;)
				if (!line.isBlank() && !line.trim().startsWith("#"))
					return line.trim();
			return null;
		} catch (IOException e) {
			throw new IllegalStateException("unable to read the classpath resource " + MODULE_PROPERTY, e);
		}
	}

	private static ClassLoader classLoader() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return loader != null ? loader : DependencyInjector.class.getClassLoader();
	}
}
