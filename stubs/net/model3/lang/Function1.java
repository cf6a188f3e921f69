// Stand-in for net.model3.lang.Function1 (not served by any registry): a function of one argument.
package net.model3.lang;

public interface Function1<A, R> {
	R apply(A a);
}
