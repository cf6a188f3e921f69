// Stand-in for net.java.dev.properties.jdbc.handlers.TableCreator (bean-properties, not served by any registry): creates the table of a mapped class.
package net.java.dev.properties.jdbc.handlers;

public interface TableCreator {
	String getTableName();

	void createTable();
}
