// Stand-in for net.java.dev.properties.jdbc.QueryForString (bean-properties, not served by any registry): select of the first column as strings.
package net.java.dev.properties.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class QueryForString extends SelectQuery<String> {
	public QueryForString(String sql) {
		super(sql, null);
	}

	public QueryForString(String sql, Connection connection, Object... arguments) {
		super(sql, connection, arguments);
	}

	@Override
	protected String processRow(ResultSet rs) throws SQLException {
		return rs.getString(1);
	}
}
