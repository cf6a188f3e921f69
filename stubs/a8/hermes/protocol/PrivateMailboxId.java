// Stand-in for a8.hermes.protocol.PrivateMailboxId (not served by any registry): the private (owner) id of a Hermes relay mailbox.
package a8.hermes.protocol;

public record PrivateMailboxId(String value) {
}
