/*
 * Models one data queue entry as a fixed-layout header record followed by raw event bytes. A
 * subclass supplies the RecordFormat, and the constructors total its field lengths to find where
 * the header ends. One constructor starts an empty record for building an entry; the other splits
 * received bytes into header and event data. Named accessors read and write header fields by name,
 * trimming text on read and rethrowing every failure as an unchecked exception. asByteArray joins
 * header and event data back into one entry.
 */
package com.valraria.esb.dataqueue;

import com.ibm.as400.access.FieldDescription;
import com.ibm.as400.access.Record;
import com.ibm.as400.access.RecordFormat;

import java.math.BigDecimal;

import net.model3.lang.ClassX;
import net.model3.lang.ExceptionPropagator;

public abstract class DataQueueRecord {
	RecordFormat _format;
	/**
	 * Sum of every field length in the format: the offset where the header ends and event data
	 * begins.
	 */
	int _formatLength;
	private Record _record;
	private byte[] _eventData;
	
	/**
	 * Empty header and no event data, for composing an outgoing entry.
	 */
	public DataQueueRecord(RecordFormat format) {
		try {
			initFormat(format);
			_record = _format.getNewRecord();
			_eventData = new byte[0];
		} catch (Exception e) {
			throw ExceptionPropagator.wrap(e);
		} 
	}
	
	/**
	 * Returns the trimmed text of a field found by name at a positive index, otherwise null.
	 */
	protected String getStringField(String fieldName) {
		int index = _format.getIndexOfFieldName(fieldName);
		if(index > 0) {
			try {
				return ((String) _record.getField(index)).trim();
			} catch (Exception e) {
				throw ExceptionPropagator.wrap(e);
			}
		}
		return null;
	}

	/**
	 * The header is parsed from the start of the bytes, and everything after _formatLength is
	 * copied as event data. With the 54-byte v1 header, a 100-byte entry leaves 46 bytes of event
	 * data. An entry shorter than the header makes the array size negative, which is rethrown
	 * unchecked.
	 */
	public DataQueueRecord(RecordFormat format, byte[] data) {
		try {
			initFormat(format);
			_record = _format.getNewRecord(data);
			_eventData= new byte[data.length - _formatLength];
			System.arraycopy(data,_formatLength,_eventData,0,_eventData.length);
		} catch (Exception e) {
			throw ExceptionPropagator.wrap(e);
		}
	}

	
	/**
	 * Text getters trim because fixed-width host text fields are padded with blanks.
	 */
	public String getFromDatabase() {
		try {
			return ((String)_record.getField("FROM_DB")).trim();
		} catch (Exception e) {
			throw ExceptionPropagator.wrap(e);
		} 
	}
	public void setFromDatabase(String value) {
		try {
			_record.setField("FROM_DB",value);
		} catch (Exception e) {
			throw ExceptionPropagator.wrap(e);
		} 
	}

	public String getProgram() {
		try {
			return ((String)_record.getField("PROGRAM")).trim();
		} catch (Exception e) {
			throw ExceptionPropagator.wrap(e);
		} 
	}
	public void setProgram(String value) {
		try {
			_record.setField("PROGRAM",value);
		} catch (Exception e) {
			throw ExceptionPropagator.wrap(e);
		} 
	}
	public String getUid() {
		try {
			return ((String)_record.getField("UID")).trim();
		} catch (Exception e) {
			throw ExceptionPropagator.wrap(e);
		} 
	}
	public void setUid(String value) {
		try {
			_record.setField("UID",value);
		} catch (Exception e) {
			throw ExceptionPropagator.wrap(e);
		} 
	}
	public String getToDatabase() {
		try {
			return ((String)_record.getField("TO_DB")).trim();
		} catch (Exception e) {
			throw ExceptionPropagator.wrap(e);
		} 
	}
	public void setToDatabase(String value) {
		try {
			_record.setField("TO_DB",value);
		} catch (Exception e) {
			throw ExceptionPropagator.wrap(e);
		} 
	}

	/**
	 * Adds to _formatLength rather than resetting it, so it relies on being called once per
	 * instance, from a constructor.
	 */
	private void initFormat(RecordFormat format) {
		_format=format;
		for(FieldDescription fd : _format.getFieldDescriptions()) {
			_formatLength+=fd.getLength();
		}
	}

	public Record getRecord() {
		return _record;
	}

	public void setFormatId(String value) {
		try {
			_record.setField("FORMATID", value);
		} catch (Exception e) {
			throw ExceptionPropagator.wrap(e);
		} 
	}
	
	public String getFormatId() {
		try {
			return ((String)_record.getField("FORMATID")).trim();
		} catch (Exception e) {
			throw ExceptionPropagator.wrap(e);
		} 
	}
	public void setCompany(String value) {
		try {
			_record.setField("COMPANY", value);
		} catch (Exception e) {
			throw ExceptionPropagator.wrap(e);
		} 
	}
	
	public String getCompany() {
		try {
			return ((String)_record.getField("COMPANY")).trim();
		} catch (Exception e) {
			throw ExceptionPropagator.wrap(e);
		} 
	}

	public void setDivision(String value) {
		try {
			_record.setField("DIVISION", value);
		} catch (Exception e) {
			throw ExceptionPropagator.wrap(e);
		} 
	}
	public String getDivision() {
		try {
			return ((String)_record.getField("DIVISION")).trim();
		} catch (Exception e) {
			throw ExceptionPropagator.wrap(e);
		} 
	}

	public void setEventData(byte[] eventData) {
		_eventData = eventData;
	}
	public byte[] getEventData() {
		return _eventData;
	}

	/**
	 * Reverses the byte-array constructor: the first _formatLength bytes of the header contents,
	 * then the event data, e.g. 54 + 46 = 100 bytes for a v1 entry.
	 */
	public byte[] asByteArray() {
		try {
			byte[] ret = new byte[_formatLength + _eventData.length];
			System.arraycopy(_record.getContents(),0,ret,0,_formatLength);
			System.arraycopy(_eventData,0,ret,_formatLength,_eventData.length);
			return ret;
		} catch (Exception e) {
			throw ExceptionPropagator.wrap(e);
		} 
	}

	public void setAction(String value) {
		try {
			_record.setField("ACTION", value);
		} catch (Exception e) {
			throw ExceptionPropagator.wrap(e);
		} 
	}
	
	public String getAction() {
		try {
			return ((String)_record.getField("ACTION")).trim();
		} catch (Exception e) {
			throw ExceptionPropagator.wrap(e);
		} 
	}

	/**
	 * Numeric fields take and return BigDecimal, the type zoned decimal fields convert to.
	 */
	public void setVersion(int version) {
		try {
			_record.setField("VERSION", BigDecimal.valueOf(version));
		} catch (Exception e) {
			throw ExceptionPropagator.wrap(e);
		} 
	}

	public int getVersion() {
		try {
			return ((BigDecimal)_record.getField("VERSION")).intValue();
		} catch (Exception e) {
			throw ExceptionPropagator.wrap(e);
		} 
	}

	public void setDataVersion(int dataVersion) {
		try {
			_record.setField("DATAVERSION", BigDecimal.valueOf(dataVersion));
		} catch (Exception e) {
			throw ExceptionPropagator.wrap(e);
		} 
	}
	public int getDataVersion() {
		try {
			return ((BigDecimal)_record.getField("DATAVERSION")).intValue();
		} catch (Exception e) {
			throw ExceptionPropagator.wrap(e);
		} 
	}

	@Override
	public String toString() {
		// Formats as the short class name with action and format id, e.g.
		// DataQueueRecord_v1[action,formatId].
		return ClassX.getShortName(this.getClass())+"["+getAction()+","+getFormatId()+"]";
	}
}
