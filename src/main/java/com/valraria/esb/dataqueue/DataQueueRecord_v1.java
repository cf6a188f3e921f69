/*
 * Defines the 54-byte version 1 header, in order: a 3-digit zoned VERSION, 20-character ACTION and
 * FORMATID, 4-character COMPANY and DIVISION, and a 3-digit zoned DATAVERSION. This layout has no
 * PROGRAM, UID, FROM_DB or TO_DB fields, so their accessors are overridden to return null and
 * ignore writes.
 */
package com.valraria.esb.dataqueue;

import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.AS400ZonedDecimal;
import com.ibm.as400.access.CharacterFieldDescription;
import com.ibm.as400.access.RecordFormat;
import com.ibm.as400.access.ZonedDecimalFieldDescription;

public class DataQueueRecord_v1 extends DataQueueRecord {
	/**
	 * One format instance shared by every v1 record and filled once by the static block; the order
	 * of the fields fixes their byte offsets.
	 */
	private static final RecordFormat _format = new RecordFormat();
	
	static {
		_format.addFieldDescription(new ZonedDecimalFieldDescription(new AS400ZonedDecimal(3, 0),"VERSION"));
		_format.addFieldDescription(new CharacterFieldDescription(new AS400Text(20),"ACTION"));
		_format.addFieldDescription(new CharacterFieldDescription(new AS400Text(20),"FORMATID"));
		_format.addFieldDescription(new CharacterFieldDescription(new AS400Text(4),"COMPANY"));
		_format.addFieldDescription(new CharacterFieldDescription(new AS400Text(4),"DIVISION"));
		_format.addFieldDescription(new ZonedDecimalFieldDescription(new AS400ZonedDecimal(3, 0),"DATAVERSION"));
	}
	
	public DataQueueRecord_v1() {
		super(_format);
	}
	
	public DataQueueRecord_v1(byte[] data) {
		super(_format,data);
	}

	@Override
	public String getProgram() {
		return null;
	}
	@Override
	public void setProgram(String value) {
	}
	
	@Override
	public String getUid() {
		return null;
	}
	@Override
	public void setUid(String value) {
	}

	@Override
	public String getFromDatabase() {
		return null;
	}
	@Override
	public void setFromDatabase(String value){
	}
	@Override
	public String getToDatabase() {
		return null;
	}
	@Override
	public void setToDatabase(String value) {
	}

}
