// Stand-in for net.java.dev.properties.jdbc.dialect.SQLDialect (bean-properties, not served by any registry): database specific SQL text (ANSI-like defaults).
package net.java.dev.properties.jdbc.dialect;

import java.sql.Types;

import net.java.dev.properties.jdbc.handlers.ColumnContext;

public class SQLDialect {
	public boolean supportsIfExistsOnDropTable() {
		return true;
	}

	public String getDropTableSql(String tableName, boolean ifExists) {
		return "drop table " + (ifExists && supportsIfExistsOnDropTable() ? "if exists " : "") + tableName;
	}

	/** The column type of a create table statement. */
	public String getColumnType(ColumnContext column) {
		Long length = column.getLength();
		Integer decimals = column.getDecimals();
		Integer type = column.getSqlTypeAsInteger();
		switch (type == null ? Types.VARCHAR : type) {
		case Types.CHAR:
			return "CHAR(" + (length == null ? 1 : length) + ")";
		case Types.DECIMAL:
		case Types.NUMERIC:
			return "DECIMAL(" + (length == null ? 15 : length) + "," + (decimals == null ? 0 : decimals) + ")";
		case Types.BIGINT:
			return "BIGINT";
		case Types.INTEGER:
			return "INTEGER";
		case Types.SMALLINT:
		case Types.TINYINT:
			return "SMALLINT";
		case Types.DOUBLE:
		case Types.FLOAT:
			return "DOUBLE";
		case Types.REAL:
			return "REAL";
		case Types.BOOLEAN:
		case Types.BIT:
			return getBooleanType();
		case Types.DATE:
			return "DATE";
		case Types.TIME:
			return "TIME";
		case Types.TIMESTAMP:
			return "TIMESTAMP";
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return "BLOB";
		default:
			return "VARCHAR(" + (length == null ? 255 : length) + ")";
		}
	}

	protected String getBooleanType() {
		return "BOOLEAN";
	}
}
