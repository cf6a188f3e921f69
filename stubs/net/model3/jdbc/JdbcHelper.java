// Stand-in for net.model3.jdbc.JdbcHelper (not served by any registry): JDBC helpers written from this project's callers.
package net.model3.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class JdbcHelper {

	/** Closes quietly; null is allowed. */
	public static void close(Connection connection) {
		if (connection != null)
			try {
				connection.close();
			} catch (SQLException e) {
				// ignored, this is a cleanup helper
			}
	}

	/** Closes quietly; null is allowed. */
	public static void close(Statement statement) {
		if (statement != null)
			try {
				statement.close();
			} catch (SQLException e) {
				// ignored, this is a cleanup helper
			}
	}

	/** The remaining rows as a text table: a header line of column labels, then one line per row, tab separated. */
	public static String resultSetToString(ResultSet rs) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		int n = md.getColumnCount();
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= n; i++)
			sb.append(i > 1 ? "\t" : "").append(md.getColumnLabel(i));
		sb.append('\n');
		int rows = 0;
		while (rs.next()) {
			for (int i = 1; i <= n; i++)
				sb.append(i > 1 ? "\t" : "").append(rs.getObject(i));
			sb.append('\n');
			rows++;
		}
		return sb.append(rows).append(rows == 1 ? " row" : " rows").toString();
	}
}
