// Stand-in for net.java.dev.properties.jdbc.handlers.ColumnContext (bean-properties, not served by any registry): one table column of a persisted property.
package net.java.dev.properties.jdbc.handlers;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.container.IPropertyContext;

public class ColumnContext {
	private String _name;
	private Long _length;
	private Integer _decimals;
	private Integer _sqlType;
	private boolean _writable = true;

	/** A java.sql.Types code with the Java type its values map to. */
	public static class SqlType {
		private final int _code;
		private final Integer _decimals;

		SqlType(int code, Integer decimals) {
			_code = code;
			_decimals = decimals;
		}

		public Class<?> getJavaType() {
			switch (_code) {
			case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR: case Types.CLOB:
				return String.class;
			case Types.BIGINT:
				return Long.class;
			case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
				return Integer.class;
			case Types.DECIMAL: case Types.NUMERIC:
				return _decimals != null && _decimals == 0 ? BigInteger.class : BigDecimal.class;
			case Types.DOUBLE: case Types.FLOAT:
				return Double.class;
			case Types.REAL:
				return Float.class;
			case Types.BOOLEAN: case Types.BIT:
				return Boolean.class;
			case Types.DATE:
				return java.sql.Date.class;
			case Types.TIME:
				return java.sql.Time.class;
			case Types.TIMESTAMP:
				return java.sql.Timestamp.class;
			case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
				return byte[].class;
			default:
				return Object.class;
			}
		}
	}

	public ColumnContext(String name) {
		_name = name;
	}

	/**
	 * The columns declared for a property: @Column name (a comma separated list, '!' marking a column written by
	 * another property), else the table prefix + suffix (or each of a comma separated list of suffixes), else the
	 * prefix + the property name in upper case.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List<ColumnContext> declared(IPropertyContext property) {
		Column column = (Column) property.getAnnotation(Column.class);
		Table table = (Table) property.getParentBeanContext().getAnnotation(Table.class);
		String prefix = table == null ? "" : table.prefix();
		List<String> names = new ArrayList<String>();
		if (column != null && !column.name().isEmpty()) {
			for (String name : column.name().split(",")) {
				names.add(name.trim());
			}
		} else if (column != null && !column.suffix().isEmpty()) {
			for (String suffix : column.suffix().split(",")) {
				names.add(quoted(prefix + suffix.trim()));
			}
		} else {
			names.add(quoted(prefix + property.getName().toUpperCase()));
		}
		List<ColumnContext> result = new ArrayList<ColumnContext>();
		for (String name : names) {
			boolean writable = !name.startsWith("!");
			ColumnContext c = new ColumnContext(writable ? name : name.substring(1));
			c._writable = writable;
			if (column != null) {
				if (column.length() > 0) {
					c._length = column.length();
				}
				if (column.sqlType() != Integer.MIN_VALUE) {
					c._sqlType = column.sqlType();
				}
			}
			result.add(c);
		}
		return result;
	}

	/**
	 * A prefix-built name with a character other than a letter, digit or '_' (DB2 for i allows '#', '@' and '$',
	 * e.g. E#TNAM) in double quotes: the same column there, and one that other databases (H2) can parse.
	 */
	static String quoted(String name) {
		return name.matches("[A-Za-z0-9_]*") ? name : '"' + name + '"';
	}

	public String getName() {
		return _name;
	}

	public String getColumnName() {
		return _name;
	}

	/** Declared length, null when none was declared. */
	public Long getLength() {
		return _length;
	}

	public void setLength(long length) {
		_length = length;
	}

	public Integer getDecimals() {
		return _decimals;
	}

	public void setDecimals(int decimals) {
		_decimals = decimals;
	}

	/** The SQL type; Types.OTHER until the annotation or the type handler sets one. */
	public SqlType getSqlType() {
		return new SqlType(_sqlType == null ? Types.OTHER : _sqlType, _decimals);
	}

	public Integer getSqlTypeAsInteger() {
		return _sqlType;
	}

	public void setSqlType(int sqlType) {
		_sqlType = sqlType;
	}

	/** False for a column that another property writes (declared with a leading '!'). */
	public boolean isWritable() {
		return _writable;
	}

	@Override
	public String toString() {
		return _name;
	}
}
