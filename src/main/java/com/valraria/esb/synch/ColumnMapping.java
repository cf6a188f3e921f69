/*
 * Holds one from/to column pair read from configuration under the alias "column". It keeps the raw
 * from and to names, an optional from expression and record synch property, and the Column objects
 * attached later.
 */
package com.valraria.esb.synch;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("column")
public class ColumnMapping {

	private String recordSynchProperty;
	private String from;
	private String fromExpression;
	private String to;
	/**
	 * These stay null until setFromColumn and setToColumn are called.
	 */
	private Column fromColumn;
	private Column toColumn;

	public ColumnMapping() {
	}

	public ColumnMapping(String from, String to) {
		this.from = from;
		this.to = to;
	}

	public void setFromColumn(Column fromColumn) {
		this.fromColumn = fromColumn;
	}

	public void setToColumn(Column toColumn) {
		this.toColumn = toColumn;
	}

	public Column getFromColumn() {
		return fromColumn;
	}

	public Column getToColumn() {
		return toColumn;
	}

	public String getFrom() {
		return from;
	}
	
	public String getFromExpression() {
		return fromExpression;
	}

	public String getTo() {
		return to;
	}

	public String getRecordSynchProperty() {
		return recordSynchProperty;
	}

}
