package com.valraria.client.tools.rpc;

import com.valraria.scanning.rpc.RPCClient;
import com.google.inject.ImplementedBy;

/**
 * Sends remote actions to the server and returns what they return there.
 */
@ImplementedBy(RPCClient.class)
public interface RPCClientInterface {

    <T> T execute(RPCAction action) throws RPCException;
}
