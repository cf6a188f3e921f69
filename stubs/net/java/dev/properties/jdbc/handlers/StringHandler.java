// Stand-in for net.java.dev.properties.jdbc.handlers.StringHandler (bean-properties, not served by any registry): String in a VARCHAR column.
package net.java.dev.properties.jdbc.handlers;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import net.java.dev.properties.WProperty;

public class StringHandler extends SingleColumnHandler<String> {
	public boolean canHandleType(Class<?> type) {
		return type == String.class;
	}

	public Integer getSqlTypeAsInteger() {
		return Types.VARCHAR;
	}

	@Override
	public void mapColumnValueToPreparedStatement(String value, PreparedStatement ps, int index) throws SQLException {
		ps.setString(index, value);
	}

	public void loadProperty(WProperty<String> property, ResultSet rs, int index) throws SQLException {
		property.set(rs.getString(index));
	}
}
