/*
 * Walks two result sets in step, merge-join style, pairing rows by key as present in both, only in
 * from, or only in to. Both sets must be sorted by the key columns in the order Key.compareTo
 * uses, because the cursors only move forward. nextRecord reuses one MatchingRecord and advances
 * only the cursors the previous record consumed. synchResultSets loops over it and passes each
 * case to RecordSynch, which reads values from the cursors' current rows.
 */
package com.valraria.esb.synch;

import java.sql.ResultSet;

import net.model3.lang.ExceptionPropagator;
import net.model3.lang.ObjectX;
import net.model3.lang.StringX;

public class MatchingRecordReader {

	private Synchronization _synchronization;
	private ResultSet _fromResultSet;
	private ResultSet _toResultSet;
	private Key _currentFrom;
	private Key _currentTo;
	private MatchingRecord _currentMatching;

	public MatchingRecordReader(ResultSet fromResultSet, ResultSet toResultSet, Synchronization synchronization) {
		_fromResultSet = fromResultSet;
		_synchronization = synchronization;
		_toResultSet = toResultSet;
	}

	public class Key {
		private Comparable[] _columns;

		/**
		 * Compares column by column. Strings are right-trimmed and compared in EBCDIC order, so
		 * "AB  " equals "AB"; other values use compareTo. Both keys need the same length and the
		 * same type at each position.
		 */
		int compareTo(Key key) {
			for (int i = 0; i < _columns.length; i++) {
				Comparable fromCmp = _columns[i];
				Comparable toCmp = key._columns[i];

				int compare;
				if (fromCmp instanceof String) {
					String fromString = StringX.trimRight((String) fromCmp);
					String toString = StringX.trimRight((String) toCmp);
					compare = EbcdicStringCompare.compare(fromString, toString);
				} else {
					compare = fromCmp.compareTo(toCmp);
				}
				if (compare != 0) {
					return compare;
				}
			}

			return 0;
		}

		@Override
		public String toString() {
			return StringX.arrayToString(_columns, true);
		}
	}

	public class MatchingRecord {

		private Key _fromKey;
		private Key _toKey;

		public boolean hasBoth() {
			return hasTo() && hasFrom();
		}

		public boolean hasTo() {
			return _toKey != null;
		}

		public boolean hasFrom() {
			return _fromKey != null;
		}

		/**
		 * Compares the non-key from columns with their siblings on the current rows, skipping
		 * calculated values and ignoring trailing blanks when both values are strings. Any
		 * difference returns true.
		 */
		public boolean needsUpdate() {
			try {
				for (Column fromColumn : _synchronization.getFromTable().getNonKeyColumns()) {
					Column left = fromColumn;
					Column right = fromColumn.getSiblingColumn();
					if (left.isCalculatedValue() || right.isCalculatedValue()) {
						continue;
					}
					
					Object leftValue = left.getValue(_fromResultSet);
					Object rightValue = right.getValue(_toResultSet);

					if (leftValue instanceof String && rightValue instanceof String) {
						rightValue = StringX.trimRight((String) rightValue);
						leftValue = StringX.trimRight((String) leftValue);
					}

					if (!ObjectX.equals(leftValue, rightValue)) {
						return true;
					}

				}
				return false;
			} catch (Exception e) {
				throw ExceptionPropagator.wrap(e);
			}

		}

	}

	/**
	 * Example: from keys 1,3 and to keys 1,2 give both(1), then to-only(2) with from held at 3,
	 * then from-only(3), then null.
	 */
	public MatchingRecord nextRecord() {
		if (_currentMatching == null) {
			_currentMatching = new MatchingRecord();
			incrementFrom();
			incrementTo();
		} else {
			if (_currentMatching.hasFrom())
				incrementFrom();
			if (_currentMatching.hasTo())
				incrementTo();
		}
		
		int compare;
		if(_currentFrom != null && _currentTo != null) {
			compare = _currentFrom.compareTo(_currentTo);
		} else if(_currentFrom == null) {
			compare = 1;
		} else {
			compare = -1;
		}

		// The same record object is overwritten on every call, so callers must not keep it across
		// calls.
		_currentMatching._fromKey = _currentFrom;
		_currentMatching._toKey = _currentTo;

		if (compare > 0) {
			_currentMatching._fromKey = null;
		} else if (compare < 0) {
			_currentMatching._toKey = null;
		}

		if (_currentFrom == null && _currentTo == null) {
			return null;
		}

		return _currentMatching;
	}

	void incrementFrom() {
		_currentFrom = incremement(_fromResultSet, _synchronization.getFromTable());
	}

	void incrementTo() {
		_currentTo = incremement(_toResultSet, _synchronization.getToTable());
	}

	/**
	 * Returns null at the end of the rows. Otherwise it builds a key from the table's key columns
	 * in order, and wraps any failure unchecked, including a value that is not Comparable.
	 */
	Key incremement(ResultSet rs, Table table) {
		try {
			if (!rs.next()) {
				return null;
			}

			int length = table.getKeyColumns().size();
			Key key = new Key();
			key._columns = new Comparable[length];

			for (int i = 0; i < length; i++) {
				Column column = table.getKeyColumns().get(i);

				Comparable value = (Comparable) column.getValue(rs);
				key._columns[i] = value;
			}

			return key;

		} catch (Exception e) {
			throw ExceptionPropagator.wrap(e);
		}
	}
	
	/**
	 * update and insert read the from cursor's row, and delete reads the to cursor's row. Pending
	 * batches are flushed once both sides are exhausted.
	 */
	public void synchResultSets(RecordSynch synch ) throws Exception {
		while (true) {
			MatchingRecord matching = nextRecord();
			if (matching == null)
				break;
			if (matching.hasBoth()) {
				if (_synchronization.doUpdates() && matching.needsUpdate()) {
					synch.update(_fromResultSet);
				}
			} else if (matching.hasFrom()) {
				if (_synchronization.doInserts()) {
					synch.insert(_fromResultSet);
				}
			} else if (matching.hasTo()) {
				if (_synchronization.doDeletes()) {
					synch.delete(_toResultSet);
				}
			} else {
				throw new RuntimeException("this should never happen");
			}
		}
		
		synch.executeUnfinishedBatches();

	}

}
