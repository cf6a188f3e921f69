// Stand-in for net.model3.guice.bootstrap.Bootstrapper (not served by any registry): the bound Bootstrapper runs
// right after DependencyInjector creates the injector, before the postBootstrap listeners.
package net.model3.guice.bootstrap;

public interface Bootstrapper {
	void bootstrap();
}
