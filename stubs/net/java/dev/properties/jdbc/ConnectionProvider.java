// Stand-in for net.java.dev.properties.jdbc.ConnectionProvider (bean-properties, not served by any registry): where a session gets and returns its JDBC connection.
package net.java.dev.properties.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

public interface ConnectionProvider {
	Connection open() throws SQLException;

	void close(Connection connection) throws SQLException;
}
