// Stand-in for net.java.dev.properties.jdbc.dialect.ISeriesDialect (bean-properties, not served by any registry): SQL text for DB2 for IBM i.
package net.java.dev.properties.jdbc.dialect;

public class ISeriesDialect extends SQLDialect {
	@Override
	public boolean supportsIfExistsOnDropTable() {
		return false;
	}

	@Override
	protected String getBooleanType() {
		return "SMALLINT";
	}
}
