// Stand-in for net.model3.guice.LifeCycleListeners (not served by any registry): the life-cycle callbacks that
// LifeCycleManager delivers to objects built by the injector (or registered by hand).
package net.model3.guice;

public final class LifeCycleListeners {
	private LifeCycleListeners() {
	}

	/** Called once the bound Bootstrapper has run. */
	public interface Bootstrap {
		void postBootstrap();
	}

	/** Called when the application's configuration is complete (LifeCycleManager.config.fire()). */
	public interface Config {
		void configComplete() throws Exception;
	}

	/** Called when the application shuts down. */
	public interface Destroy {
		void preDestroy() throws Exception;
	}
}
