// Stand-in for net.java.dev.properties.jdbc.handlers.EnumHandlerInterface (bean-properties, not served by any registry): an enum that names its own database value.
package net.java.dev.properties.jdbc.handlers;

public interface EnumHandlerInterface {
	String getDatabaseValue();
}
