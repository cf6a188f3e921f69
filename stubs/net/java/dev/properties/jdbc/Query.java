// Stand-in for net.java.dev.properties.jdbc.Query (bean-properties, not served by any registry): a JDBC select run once with '?' arguments, read as a list of processed rows.
package net.java.dev.properties.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public abstract class Query<T> extends AbstractList<T> {
	private final String _sql;
	private final Connection _connection;
	private final Object[] _arguments;
	private PreparedStatement _statement;
	private List<T> _results;

	/** A null connection means the current session's connection. */
	protected Query(String sql, Connection connection, Object... arguments) {
		_sql = sql;
		_connection = connection;
		_arguments = arguments == null ? new Object[0] : arguments;
	}

	static Connection connection(Connection connection) {
		return connection != null ? connection : CurrentSession.get().getConnection();
	}

	/** The statement being run, for prepareQuery. */
	protected PreparedStatement getStatement() {
		return _statement;
	}

	/** Binds the arguments; override to bind them by hand. */
	protected void prepareQuery() throws SQLException {
		for (int i = 0; i < _arguments.length; i++) {
			bind(_statement, i + 1, _arguments[i]);
		}
	}

	static void bind(PreparedStatement ps, int index, Object value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.NULL);
		} else if (value instanceof java.util.Date && !(value instanceof java.sql.Date || value instanceof java.sql.Time
				|| value instanceof java.sql.Timestamp)) {
			ps.setTimestamp(index, new java.sql.Timestamp(((java.util.Date) value).getTime()));
		} else if (value instanceof Character) {
			ps.setString(index, value.toString());
		} else if (value instanceof Enum) {
			ps.setString(index, ((Enum<?>) value).name());
		} else {
			ps.setObject(index, value);
		}
	}

	/** Turns the current row into a result. */
	protected abstract T processRow(ResultSet resultSet) throws SQLException;

	/** Runs the query on first call; later calls give the same rows. */
	public List<T> getResults() {
		if (_results == null) {
			List<T> results = new ArrayList<T>();
			try (PreparedStatement ps = connection(_connection).prepareStatement(_sql)) {
				_statement = ps;
				prepareQuery();
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						results.add(processRow(rs));
					}
				}
			} catch (SQLException e) {
				throw new IllegalStateException("query failed: " + _sql, e);
			} finally {
				_statement = null;
			}
			_results = results;
		}
		return _results;
	}

	/** The first row, null when there is none. */
	public T getResult() {
		List<T> results = getResults();
		return results.isEmpty() ? null : results.get(0);
	}

	@Override
	public T get(int index) {
		return getResults().get(index);
	}

	@Override
	public int size() {
		return getResults().size();
	}
}
