// Stand-in for net.java.dev.properties.jdbc.handlers.LongHandler (bean-properties, not served by any registry): Long in a BIGINT column.
package net.java.dev.properties.jdbc.handlers;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import net.java.dev.properties.WProperty;

public class LongHandler extends SingleColumnHandler<Long> {
	public boolean canHandleType(Class<?> type) {
		return type == Long.class;
	}

	public Integer getSqlTypeAsInteger() {
		return Types.BIGINT;
	}

	@Override
	public void mapColumnValueToPreparedStatement(Long value, PreparedStatement ps, int index) throws SQLException {
		ps.setLong(index, value);
	}

	public void loadProperty(WProperty<Long> property, ResultSet rs, int index) throws SQLException {
		property.set(rs.getLong(index));
	}
}
