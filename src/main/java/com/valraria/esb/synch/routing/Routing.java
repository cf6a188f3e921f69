package com.valraria.esb.synch.routing;

/**
 * Specifies one way or another way
 *
 * We can transmit a change from a enterprise to a client or a client to an enterprise
 */
public enum Routing {
    /**
     * EntToClient runs enterprise to client; ClientToEnt runs client to enterprise.
     */
    EntToClient, ClientToEnt
}
