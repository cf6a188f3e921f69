/*
 * One side of a column mapping, named either by a result set column or by a calculated value. A
 * name starting with a double quote is a string literal, one starting with a digit is a numeric
 * literal, and one starting with a colon is a property of the current EsbEvent. getValue returns
 * these without reading the result set.
 */
package com.valraria.esb.synch;

import com.valraria.esb.EsbEvent;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.model3.lang.StringX;

public class Column {

	private final String name;
	private final String sqlExpression;
	private final ColumnMapping columnMapping;

	public Column(ColumnMapping columnMapping, String name, String sqlExpression) {
		this.columnMapping = columnMapping;
		this.name = name;
		this.sqlExpression = sqlExpression;
	}	
	
	public ColumnMapping getColumnMapping() {
		return columnMapping;
	}

	public String getSqlExpression() {
		return sqlExpression;
	}

	public String getName() {
		return name;
	}

	public boolean isProperty() {
		return name.startsWith(":");
	}

	public boolean isStringLiteral() {
		return name.startsWith("\"");
	}

	public boolean isNumericLiteral() {
		// An empty name throws StringIndexOutOfBoundsException here.
		return Character.isDigit(name.charAt(0));
	}

	public boolean isCalculatedValue() {
		return isStringLiteral() || isNumericLiteral() || isProperty();
	}

	/**
	 * Example: "12.5" yields BigDecimal 12.5, and ":region" looks up property region. Any other
	 * name yields null.
	 */
	public Object getCalculatedValue() {
		if (isStringLiteral()) {
			return StringX.unQuote(name);
		}
		if (isNumericLiteral()) {
			return new BigDecimal(name);
		}
		if (isProperty()) {
			String propertyName = name.substring(1);
			return EsbEvent.get().getProperties().get(propertyName);
		}

		return null;
	}

	public Object getValue(ResultSet resultSet) throws SQLException {
		if (isCalculatedValue())
			return getCalculatedValue();
		return resultSet.getObject(name);
	}

	/**
	 * Matches by identity against the owning mapping, and throws if this column is on neither
	 * side.
	 */
	public Column getSiblingColumn() {
		if (columnMapping.getFromColumn() == this) {
			return columnMapping.getToColumn();
		}

		if (columnMapping.getToColumn() == this) {
			return columnMapping.getFromColumn();
		}

		throw new RuntimeException("unable to find sibling column");
	}

	@Override
	public String toString() {
		return name;
	}
}
