package com.valraria.client.tools;

import com.google.inject.Singleton;

import net.model3.guice.MutableValue;
import net.model3.net.UrlX;

/**
 * The url of the server this client talks to. It stays null until the client configuration sets
 * it; listeners registered on eventHandler() hear every change.
 */
@Singleton
public class ServerUrlProvider extends MutableValue<UrlX> {
    private static final long serialVersionUID = 1L;
}
