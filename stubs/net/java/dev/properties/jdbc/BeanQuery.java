// Stand-in for net.java.dev.properties.jdbc.BeanQuery (bean-properties, not served by any registry): a select of a mapped class's columns (getSelectFields order) whose rows become beans.
package net.java.dev.properties.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

public class BeanQuery<T> extends SelectQuery<T> {
	private final EntityPersister<T> _persister;

	/** Runs on the current session's connection. */
	public BeanQuery(SessionConfiguration configuration, Class<T> type, String sql, Object... arguments) {
		super(sql, null, arguments);
		_persister = configuration.getPersister(type);
		if (_persister == null) {
			throw new IllegalArgumentException(type.getName() + " is not a mapped class");
		}
	}

	@Override
	protected T processRow(ResultSet rs) throws SQLException {
		return _persister.createFromResultSet(rs);
	}
}
