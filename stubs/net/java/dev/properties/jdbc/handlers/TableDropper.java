// Stand-in for net.java.dev.properties.jdbc.handlers.TableDropper (bean-properties, not served by any registry): a table creator that also knows how to drop its table.
package net.java.dev.properties.jdbc.handlers;

public interface TableDropper {
	void dropTable();
}
