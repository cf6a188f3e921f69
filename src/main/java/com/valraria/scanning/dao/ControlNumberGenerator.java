/*
 * Hands out sequential numbers for one type from blocks reserved in a database table. A block is
 * reserved by reading the stored high value and conditionally raising it by the increment. next
 * then serves numbers from memory until the block runs out.
 */
package com.valraria.scanning.dao;

import net.java.dev.properties.jdbc.QueryForLong;
import net.java.dev.properties.jdbc.UpdateQuery;
import net.model3.guice.DependencyInjector;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;

public class ControlNumberGenerator {
	private static final Log LOG = LogHelper.getLog(ControlNumberGenerator.class);
	private String _tableName = "ESPNUM";
	private String _typeColumnName = "EHNTYP";
	private String _numberColumnName = "EH11";
	private String _querySql;
	private String _updateSql;
	private String _type;
	private int _increment = 100;
	private long _minimum;
	private Long _maximum;
	private long _counter;

	public ControlNumberGenerator(String type, int increment) {
		// Injection runs before the type and increment are assigned, and those two constructor
		// arguments override any defaults.
		DependencyInjector.inject(this);
		_type = type;
		_increment = increment;
	}

	/**
	 * Seeds a missing row with the increment itself as the first stored value.
	 */
	private String getInsertSql() {
		return "INSERT INTO " + _tableName + " ( " + _typeColumnName + ", " + _numberColumnName + " ) VALUES( '"
				+ _type + "', " + _increment + " )";
	}

	private String getQuerySql() {
		if (_querySql == null)
			_querySql = "SELECT " + _numberColumnName + " FROM " + _tableName + " WHERE " + _typeColumnName + " = '"
					+ _type + "'";
		return _querySql;
	}

	private String getUpdateSql() {
		if (_updateSql == null)
			_updateSql = "UPDATE " + _tableName + " SET " + _numberColumnName + " = ? WHERE " + _typeColumnName + " = '"
					+ _type + "' AND " + _numberColumnName + " = ?";
		return _updateSql;
	}

	private void checkMaximum() {
		// A null maximum on the first call forces a block to be reserved before any number is
		// returned.
		if (_maximum == null || _counter >= _maximum)
			nextSet();
	}

	/**
	 * Synchronized so that threads sharing one generator never receive the same number. Example:
	 * stored 200, increment 100 reserves up to 300 and returns 201 through 299, then reserves
	 * again when the counter reaches 300.
	 */
	synchronized public Long next() {
		checkMaximum();
		Long value = new Long(_counter);
		_counter++;
		return value;
	}

	private void nextSet() {
		Long current = null;
		long newMaximum = 0;
		int updated = 0;
		// retry until the optimistic update wins against concurrent generators
		for (updated = 0; updated == 0;) {
			QueryForLong query = new QueryForLong(getQuerySql());
			current = query.getResult();
			// With no row yet and increment 100, the row is inserted as 100 and then updated to
			// 200, giving numbers 101 to 199.
			if (current == null) {
				UpdateQuery insert = new UpdateQuery(getInsertSql());
				insert.execute();
				current = new Long(_increment);
			}
			newMaximum = current + _increment;
			UpdateQuery update = new UpdateQuery(getUpdateSql());
			update.setArguments(new Object[] { newMaximum, current });
			update.execute();
			// Zero means the stored value moved between the query and the update, so the loop
			// reads it again and retries.
			updated = update.getNumberOfRowsUpdated();
		}
		_maximum = new Long(newMaximum);
		_minimum = current + 1L;
		_counter = _minimum;
		LOG.trace("next set retrieved minimum_=" + _minimum + " maximum=" + _maximum);
	}
}
