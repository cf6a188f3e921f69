/*
 * Checks one object; with no return value, rejection can only be signalled by throwing.
 */
package com.valraria.scanning.rpc;

public interface SerializationSecurityGuard {
    void validate(Object object);
}
