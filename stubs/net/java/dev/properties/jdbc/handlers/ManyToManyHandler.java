// Stand-in for net.java.dev.properties.jdbc.handlers.ManyToManyHandler (bean-properties, not served by any registry):
// a list kept in a join table. This project maps none and only tests for the type, so no member is written.
package net.java.dev.properties.jdbc.handlers;

public abstract class ManyToManyHandler<T> implements TypeHandler<T> {
}
