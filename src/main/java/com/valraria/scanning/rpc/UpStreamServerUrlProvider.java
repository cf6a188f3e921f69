/*
 * Injection type for the shared upstream server URL value, adding no members of its own.
 */
package com.valraria.scanning.rpc;

import net.model3.guice.Value;
import net.model3.net.UrlX;

public interface UpStreamServerUrlProvider extends Value<UrlX> {
    public static final long serialVersionUID = -7530623912860683964L;
}
