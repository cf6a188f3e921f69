/*
 * Message of type "Heartbeat" that carries only the user id it concerns.
 */
package com.valraria.core.hermes;

public class ClientHeartbeatMessage implements HermesMessage {
    public static final String TYPE = "Heartbeat";

    private final String eaxUserId;

    public ClientHeartbeatMessage(String eaxUserId) {
        super();
        this.eaxUserId = eaxUserId;
    }

    public String getEaxUserId() {
        return eaxUserId;
    }

    @Override
    public String getMessageType() {
        return TYPE;
    }

}
