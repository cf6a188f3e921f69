/*
 * Writes insert, update and delete rows to the target connection through three prepared
 * statements, each built on first use and batched separately. The SQL comes from the target
 * table's columns and its resolved name for the route. Insert and update bind values from the from
 * table's column lists, so both tables must list matching columns in the same order. A batch
 * executes once 2000 rows are pending, and executeUnfinishedBatches must run at the end to send
 * the rest.
 */
package com.valraria.esb.synch;

import com.valraria.esb.synch.routing.EndPoint;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import net.model3.guice.DependencyInjector;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;

public class RecordSynch {
	private static final Log logger = LogHelper.getLog();

	private Synchronization _synchronization;
	private Connection _toConnection;
	private EndPoint _toRoute;
	private int _batchSize = 2000;

	/**
	 * Pairs a statement with the rows added since it last executed. The statement stays null until
	 * that operation is first used.
	 */
	class StatementBatcher {
		PreparedStatement _statement;
		int _count = 0;
	}

	private StatementBatcher _inserter = new StatementBatcher();
	private StatementBatcher _updater = new StatementBatcher();
	private StatementBatcher _deleter = new StatementBatcher();

	public RecordSynch(Connection toConnection, EndPoint toRoute, Synchronization synchronization) {
		DependencyInjector.inject(this);
		_toConnection = toConnection;
		_synchronization = synchronization;
		_toRoute = toRoute;
	}

	/**
	 * Source columns bind from 1, then the insert columns follow. With 3 columns and 2 insert
	 * columns they fill 1-3 and 4-5, matching getInsertStatement's column order.
	 */
	public void insert(ResultSet resultSet) throws Exception {

		PreparedStatement insertStatement = getInsertStatement();
		Table table = _synchronization.getFromTable();

		appendValues(resultSet, table.getColumns(), insertStatement, 1);
		appendValues(resultSet, table.getInsertColumns(), insertStatement, table.getColumns().size() + 1);

		processBatching("insert(s)", _inserter, true);
	}

	/**
	 * With addRow false nothing is added and only the threshold is checked. A batch that reaches
	 * 2000 rows executes, and its count resets to 0.
	 */
	void processBatching(String operation, StatementBatcher batcher, boolean addRow) throws Exception {
		if (addRow) {
			batcher._statement.addBatch();
			batcher._count++;
		}
		if (batcher._count >= _batchSize) {
			logger.debug("executing {} {} on {}", batcher._count, operation, _toRoute);
			batcher._statement.executeBatch();
			batcher._statement.clearBatch();
			batcher._count = 0;
		}
	}

	/**
	 * Yields, for example, "insert into T (A,B) VALUES( ?,?)". It is built once and reused.
	 */
	PreparedStatement getInsertStatement() throws Exception {
		if (_inserter._statement == null) {
			StringBuilder sb = new StringBuilder();

			sb.append("insert into " + _synchronization.getToTable().getResolvedName(_toRoute) + " (");

			boolean first = true;
			StringBuilder params = new StringBuilder();
			for (Column column : _synchronization.getToTable().getColumns()) {
				if (!first) {
					sb.append(",");
					params.append(",");
				}

				first = false;
				sb.append(column.getName());
				params.append("?");
			}
			for (Column column : _synchronization.getToTable().getInsertColumns()) {
				if (!first) {
					sb.append(",");
					params.append(",");
				}

				first = false;
				sb.append(column.getName());
				params.append("?");
			}

			sb.append(") VALUES( ");
			sb.append(params);
			sb.append(")");
			_inserter._statement = _toConnection.prepareStatement(sb.toString());
		}

		return _inserter._statement;
	}

	/**
	 * Binds the target table's key values from the to-side row, and logs them at info level before
	 * batching.
	 */
	public void delete(ResultSet resultSet) throws Exception {
		PreparedStatement stmt = getDeleteStatement();
		StringBuilder sb = new StringBuilder();
		int count = 1;
		for (Column column : _synchronization.getToTable().getKeyColumns()) {
			Object value = column.getValue(resultSet);
			sb.append(" " + value);
			stmt.setObject(count++, value);
		}
		logger.info("deleting " + sb);
		processBatching("delete(s)", _deleter, true);
	}

	/**
	 * Yields, for example, "delete from T where K1 = ? and K2 = ?".
	 */
	PreparedStatement getDeleteStatement() throws SQLException {
		if (_deleter._statement == null) {

			StringBuilder sql = new StringBuilder();
			sql.append("delete from " + _synchronization.getToTable().getResolvedName(_toRoute) + " where ");
			boolean first = true;
			for (Column column : _synchronization.getToTable().getKeyColumns()) {
				if (!first) {
					sql.append(" and ");
				}
				first = false;
				sql.append(column.getName());
				sql.append(" = ?");
			}
			_deleter._statement = _toConnection.prepareStatement(sql.toString());
		}

		return _deleter._statement;
	}

	private void appendValues(ResultSet resultSet, List<Column> from, PreparedStatement statement, int startCount) throws SQLException {
		int count = startCount;
		for (Column column : from) {
			Object value = column.getValue(resultSet);
			statement.setObject(count++, value);
		}
	}

	/**
	 * Non-key values fill the set parameters first and key values fill the where parameters,
	 * matching getUpdateStatement's order.
	 */
	public void update(ResultSet resultSet) throws Exception {
		PreparedStatement stmt = getUpdateStatement();

		List<Column> nonKeyColumns = _synchronization.getFromTable().getNonKeyColumns();
		List<Column> keyColumns = _synchronization.getFromTable().getKeyColumns();

		appendValues(resultSet, nonKeyColumns, stmt, 1);
		appendValues(resultSet, keyColumns, stmt, nonKeyColumns.size() + 1);

		processBatching("update(s)", _updater, true);
	}

	/**
	 * Yields, for example, "update T set A = ?, B = ? where K = ?".
	 */
	public PreparedStatement getUpdateStatement() throws SQLException {
		if (_updater._statement == null) {

			StringBuilder sql = new StringBuilder();
			sql.append("update " + _synchronization.getToTable().getResolvedName(_toRoute) + " set ");
			boolean first = true;
			for (Column column : _synchronization.getToTable().getNonKeyColumns()) {
				if (!first) {
					sql.append(", ");
				}
				first = false;
				sql.append(column.getName());
				sql.append(" = ");

				sql.append("?");
			}
			sql.append(" where ");
			first = true;
			for (Column column : _synchronization.getToTable().getKeyColumns()) {
				if (!first) {
					sql.append(" and ");
				}
				first = false;
				sql.append(column.getName());
				sql.append(" = ");
				sql.append("?");

			}
			_updater._statement = _toConnection.prepareStatement(sql.toString());
		}

		return _updater._statement;
	}

	/**
	 * Runs deletes, then inserts, then updates. A batcher that never got a row has a zero count,
	 * so its null statement is never touched.
	 */
	public void executeUnfinishedBatches() throws Exception {
		int originalBatchSize = _batchSize;

		// a batch size of 1 flushes any pending rows
		_batchSize = 1;

		processBatching("delete(s)", _deleter, false);
		processBatching("insert(s)", _inserter, false);
		processBatching("update(s)", _updater, false);

		_batchSize = originalBatchSize;

	}

}
