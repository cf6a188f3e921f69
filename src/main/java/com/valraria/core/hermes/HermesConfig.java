/*
 * Holds the Hermes server URI, which has a default value, and a named mailbox that stays null
 * unless set.
 */
package com.valraria.core.hermes;

public class HermesConfig {
    String _hermesServerUri = "https://relay.example";
    NamedMailbox _namedMailbox = null;

    public String getHermesServerUri() {
        return _hermesServerUri;
    }

    public NamedMailbox getNamedMailbox() {
        return _namedMailbox;
    }
}
