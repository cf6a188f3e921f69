/*
 * Common type for Hermes messages, each naming its message type.
 */
package com.valraria.core.hermes;

public interface HermesMessage {

    String getMessageType();

}
