// Part of the bean-properties stand-in (not served by any registry): handler for the JDK value types (numbers, Boolean, dates, byte[]) and plain enums (stored by name).
package net.java.dev.properties.jdbc.handlers;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import net.java.dev.properties.WProperty;

public class BasicTypeHandler extends SingleColumnHandler<Object> {
	private final Class<?> _type;

	/** type: the value class handled, Enum.class for every enum. */
	public BasicTypeHandler(Class<?> type) {
		_type = type;
	}

	public boolean canHandleType(Class<?> type) {
		return _type == Enum.class ? type.isEnum() : _type == type;
	}

	public Integer getSqlTypeAsInteger() {
		if (_type == Integer.class) return Types.INTEGER;
		if (_type == Short.class) return Types.SMALLINT;
		if (_type == Double.class) return Types.DOUBLE;
		if (_type == Float.class) return Types.REAL;
		if (_type == BigDecimal.class || _type == BigInteger.class) return Types.DECIMAL;
		if (_type == Boolean.class) return Types.BOOLEAN;
		if (_type == java.sql.Date.class) return Types.DATE;
		if (_type == java.sql.Time.class) return Types.TIME;
		if (_type == java.sql.Timestamp.class || _type == java.util.Date.class) return Types.TIMESTAMP;
		if (_type == byte[].class) return Types.VARBINARY;
		return Types.VARCHAR;
	}

	@Override
	public void mapColumnValueToPreparedStatement(Object value, PreparedStatement ps, int index) throws SQLException {
		if (value instanceof Enum) {
			ps.setString(index, ((Enum<?>) value).name());
		} else if (value instanceof BigInteger) {
			ps.setBigDecimal(index, new BigDecimal((BigInteger) value));
		} else if (value instanceof java.util.Date && !(value instanceof java.sql.Date || value instanceof java.sql.Time
				|| value instanceof java.sql.Timestamp)) {
			ps.setTimestamp(index, new java.sql.Timestamp(((java.util.Date) value).getTime()));
		} else {
			ps.setObject(index, value);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void loadProperty(WProperty<Object> property, ResultSet rs, int index) throws SQLException {
		Class<?> type = _type == Enum.class ? getPropertyContext().getType() : _type;
		Object value;
		if (type.isEnum()) {
			String name = rs.getString(index);
			value = name == null || name.trim().isEmpty() ? null : Enum.valueOf((Class<Enum>) type, name.trim());
		} else if (type == Integer.class) {
			value = rs.getInt(index);
		} else if (type == Short.class) {
			value = rs.getShort(index);
		} else if (type == Double.class) {
			value = rs.getDouble(index);
		} else if (type == Float.class) {
			value = rs.getFloat(index);
		} else if (type == BigDecimal.class) {
			value = rs.getBigDecimal(index);
		} else if (type == BigInteger.class) {
			BigDecimal d = rs.getBigDecimal(index);
			value = d == null ? null : d.toBigInteger();
		} else if (type == Boolean.class) {
			value = rs.getBoolean(index);
		} else if (type == java.sql.Date.class) {
			value = rs.getDate(index);
		} else if (type == java.sql.Time.class) {
			value = rs.getTime(index);
		} else if (type == java.sql.Timestamp.class) {
			value = rs.getTimestamp(index);
		} else if (type == java.util.Date.class) {
			java.sql.Timestamp t = rs.getTimestamp(index);
			value = t == null ? null : new java.util.Date(t.getTime());
		} else if (type == byte[].class) {
			value = rs.getBytes(index);
		} else {
			value = rs.getObject(index);
		}
		property.set(value);
	}
}
