/*
 * Marker subtype of Bootstrapper; CoreGuiceModule binds Bootstrapper to it.
 */
package com.valraria.util.guice;

import net.model3.guice.bootstrap.Bootstrapper;

public interface AhsBootstrapper extends Bootstrapper {
	
}
