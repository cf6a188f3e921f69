// Stand-in for net.java.dev.properties.jdbc.SelectQuery (bean-properties, not served by any registry): a select whose rows are turned into results by processRow.
package net.java.dev.properties.jdbc;

import java.sql.Connection;

public abstract class SelectQuery<T> extends Query<T> {
	/** A null connection means the current session's connection. */
	public SelectQuery(String sql, Connection connection, Object... arguments) {
		super(sql, connection, arguments);
	}
}
