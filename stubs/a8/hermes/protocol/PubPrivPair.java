// Stand-in for a8.hermes.protocol.PubPrivPair (not served by any registry): a mailbox's public and private ids together.
package a8.hermes.protocol;

public record PubPrivPair(PublicMailboxId publicId, PrivateMailboxId privateId) {
}
