// Stand-in for net.model3.guice.InjectionCompletedListener (not served by any registry): objects built by the
// injector that implement it are called back once their members are injected.
package net.model3.guice;

public interface InjectionCompletedListener {
	void injectionComplete() throws Exception;
}
