// Stand-in for net.java.dev.properties.jdbc.QueryForLong (bean-properties, not served by any registry): select of the first column as longs (null for SQL NULL).
package net.java.dev.properties.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

public class QueryForLong extends SelectQuery<Long> {
	public QueryForLong(String sql) {
		super(sql, null);
	}

	@Override
	protected Long processRow(ResultSet rs) throws SQLException {
		long value = rs.getLong(1);
		return rs.wasNull() ? null : value;
	}
}
