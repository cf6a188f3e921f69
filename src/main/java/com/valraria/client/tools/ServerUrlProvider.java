package com.valraria.client.tools;

import com.valraria.scanning.app.server.ServerAppConfig;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.model3.guice.MutableValue;
import net.model3.lang.StringX;
import net.model3.net.UrlX;

/**
 * The url of the server this client talks to: the serverUrl of the client's settings (server.xml
 * in its configuration directory), null when that is blank; listeners registered on
 * eventHandler() hear every change.
 */
@Singleton
public class ServerUrlProvider extends MutableValue<UrlX> {
    private static final long serialVersionUID = 1L;

    @Inject
    ServerUrlProvider(ServerAppConfig settings) {
        // A blank or missing serverUrl leaves the value unset, so validateClientStatus refuses
        // every remote call until a url is set.
        if( StringX.isNotBlank(settings.getServerUrl()) ) {
            set(new UrlX(settings.getServerUrl()));
        }
    }
}
