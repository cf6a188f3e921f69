// Stand-in for net.java.dev.properties.jdbc.UpdateQuery (bean-properties, not served by any registry): an insert, update, delete or DDL statement with '?' arguments.
package net.java.dev.properties.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class UpdateQuery<T> {
	private final String _sql;
	private Connection _connection;
	private Object[] _arguments = new Object[0];
	private PreparedStatement _statement;
	private int _rowsUpdated = -1;

	/** Runs on the current session's connection unless setConnection is called. */
	public UpdateQuery(String sql) {
		this(sql, null);
	}

	public UpdateQuery(String sql, Connection connection) {
		_sql = sql;
		_connection = connection;
	}

	public void setConnection(Connection connection) {
		_connection = connection;
	}

	public void setArguments(Object... arguments) {
		_arguments = arguments == null ? new Object[0] : arguments;
	}

	protected PreparedStatement getStatement() {
		return _statement;
	}

	/** Binds the arguments; override to bind them by hand. */
	protected void prepareQuery() throws SQLException {
		for (int i = 0; i < _arguments.length; i++) {
			Query.bind(_statement, i + 1, _arguments[i]);
		}
	}

	public void execute() {
		try (PreparedStatement ps = Query.connection(_connection).prepareStatement(_sql)) {
			_statement = ps;
			prepareQuery();
			_rowsUpdated = ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException("statement failed: " + _sql, e);
		} finally {
			_statement = null;
		}
	}

	/** Rows changed by the last execute, -1 before it ran. */
	public int getNumberOfRowsUpdated() {
		return _rowsUpdated;
	}
}
