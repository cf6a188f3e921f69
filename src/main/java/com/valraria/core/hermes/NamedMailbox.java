/*
 * Pairs a public and a private mailbox id string, both empty by default; asPubPrivPair wraps them
 * in the protocol's id types.
 */
package com.valraria.core.hermes;

import a8.hermes.protocol.PrivateMailboxId;
import a8.hermes.protocol.PubPrivPair;
import a8.hermes.protocol.PublicMailboxId;

public class NamedMailbox {
    String publicMailboxId = "";
    String privateMailboxId = "";

    public NamedMailbox() {
        super();
    }

    public NamedMailbox(String publicMailboxId, String privateMailboxId) {
        super();
        this.publicMailboxId = publicMailboxId;
        this.privateMailboxId = privateMailboxId;
    }

    /**
     * Builds new id objects on every call from the current strings.
     */
    public PubPrivPair asPubPrivPair() {
        return new PubPrivPair(new PublicMailboxId(publicMailboxId), new PrivateMailboxId(privateMailboxId));
    }
}
