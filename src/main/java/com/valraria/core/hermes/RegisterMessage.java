/*
 * Message of type "Register" that carries one user uid.
 */
package com.valraria.core.hermes;

public class RegisterMessage implements HermesMessage {
    public static final String TYPE = "Register";

    private final String eaxUserUid;

    public RegisterMessage(String eaxUserUid) {
        super();
        this.eaxUserUid = eaxUserUid;
    }

    public String getEaxUserUid() {
        return eaxUserUid;
    }

    @Override
    public String getMessageType() {
        return TYPE;
    }
}
