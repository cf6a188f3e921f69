/*
 * Defines the fixed byte layout of a version-2 data queue record and hands it to the
 * DataQueueRecord base class. One static RecordFormat is filled once, in field order, and both
 * constructors pass that shared format up: one for an empty record and one for wrapping received
 * bytes.
 */
package com.valraria.esb.dataqueue;

import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.AS400ZonedDecimal;
import com.ibm.as400.access.CharacterFieldDescription;
import com.ibm.as400.access.RecordFormat;
import com.ibm.as400.access.ZonedDecimalFieldDescription;

/** 
 * A record to be put on the outbound data queue by a host transaction.
 */
public class DataQueueRecord_v2 extends DataQueueRecord {

	/**
	 * Field order sets each field's byte offset. The two zoned fields are three bytes each and the
	 * text fields are 20, 4 or 2 bytes, giving 3 + 80 + 16 + 2 + 3 = 104 bytes in all.
	 */
	private static final RecordFormat _format = new RecordFormat();
	static {
		_format.addFieldDescription(new ZonedDecimalFieldDescription(new AS400ZonedDecimal(3, 0), "VERSION"));
		_format.addFieldDescription(new CharacterFieldDescription(new AS400Text(20), "PROGRAM"));
		_format.addFieldDescription(new CharacterFieldDescription(new AS400Text(20), "UID"));
		_format.addFieldDescription(new CharacterFieldDescription(new AS400Text(20), "ACTION"));
		_format.addFieldDescription(new CharacterFieldDescription(new AS400Text(20), "FORMATID"));
		_format.addFieldDescription(new CharacterFieldDescription(new AS400Text(4), "COMPANY"));
		_format.addFieldDescription(new CharacterFieldDescription(new AS400Text(4), "DIVISION"));
		_format.addFieldDescription(new CharacterFieldDescription(new AS400Text(4), "FROM_DB"));
		_format.addFieldDescription(new CharacterFieldDescription(new AS400Text(4), "TO_DB"));
		_format.addFieldDescription(new CharacterFieldDescription(new AS400Text(2), "LOG_LEVEL"));
		_format.addFieldDescription(new ZonedDecimalFieldDescription(new AS400ZonedDecimal(3, 0), "DATAVERSION"));
		
	}

	public DataQueueRecord_v2() {
		super(_format);
	}
	
	public DataQueueRecord_v2(byte[] data) {
		super(_format, data);
	}

}
