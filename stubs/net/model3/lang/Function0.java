// Stand-in for net.model3.lang.Function0 (not served by any registry): a function of no arguments.
package net.model3.lang;

public interface Function0<R> {
	R apply();
}
