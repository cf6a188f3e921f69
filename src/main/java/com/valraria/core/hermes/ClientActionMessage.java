/*
 * Message of type "ClientAction" that carries a user id, an action name and that action's
 * parameters as JSON text.
 */
package com.valraria.core.hermes;

public class ClientActionMessage implements HermesMessage {
    /**
     * Every instance returns this constant from getMessageType.
     */
    public static final String TYPE = "ClientAction";

    private final String eaxUserId;
    private final String action;
    /**
     * Kept as a raw JSON string; the message does not parse or check it.
     */
    private final String parmsJson;

    public ClientActionMessage(String eaxUserId, String action, String parmsJson) {
        super();
        this.eaxUserId = eaxUserId;
        this.action = action;
        this.parmsJson = parmsJson;
    }

    public String getEaxUserId() {
        return eaxUserId;
    }

    public String getAction() {
        return action;
    }

    public String getParmsJson() {
        return parmsJson;
    }

    @Override
    public String getMessageType() {
        return TYPE;
    }

}
