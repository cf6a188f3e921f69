// Stand-in for a8.hermes.protocol.PublicMailboxId (not served by any registry): the public id of a Hermes relay mailbox.
package a8.hermes.protocol;

public record PublicMailboxId(String value) {
}
