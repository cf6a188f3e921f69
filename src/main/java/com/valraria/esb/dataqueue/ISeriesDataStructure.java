/*
 * Describes a host data structure as an ordered list of named, typed fields, read through XStream
 * aliases or built with addField. Each field turns its type string into a field description
 * through the injected RecordFormatFactory. The structure sums those into a byte length and
 * assembles them into a RecordFormat. Both results are cached on first use, so every field must be
 * added before getLength or asRecordFormat is called.
 */
package com.valraria.esb.dataqueue;

import com.valraria.esb.synch.RecordFormatFactory;
import com.ibm.as400.access.FieldDescription;
import com.ibm.as400.access.RecordFormat;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

import net.model3.collections.ListX;
import net.model3.guice.DependencyInjector;

@XStreamAlias("dataStructure")
public class ISeriesDataStructure {

	@XStreamAlias("fieldFormat")
	public static class Field {
		private String name;
		private String type;

		public Field() {
		}

		private Field(String name, String type) {
			this.name = name;
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}
		
		/**
		 * Builds a new description on each call, with the name upper-cased. Returns null if the
		 * type matches none of the factory's patterns.
		 */
		public FieldDescription getFieldDescription() {
			RecordFormatFactory factory = DependencyInjector.get().getInstance(RecordFormatFactory.class);
			return factory.getFieldDescription(name.toUpperCase(), type);
		}
	}

	private int version;
	
	@XStreamImplicit(itemFieldName = "field")
	private List<Field> _fields = ListX.create();

	private Integer _length;
	private RecordFormat _recordFormat;

	public ISeriesDataStructure() {
	}

	ISeriesDataStructure(int version) {
		this.version = version;
	}

	public List<Field> getFields() {
		return _fields;
	}

	/**
	 * Example: fields "10a" and "5p2" give 10 + 3 = 13 bytes.
	 */
	public int getLength() {
		if (_length == null) {
			int length = 0;
			for (Field field : getFields()) {
				length += field.getFieldDescription().getDataType().getByteLength();
			}
			_length = length;
		}

		return _length;
	}

	public int getVersion() {
		return version;
	}

	public void addField(String name, String type) {
		getFields().add(new Field(name, type));
	}

	/**
	 * Fields are added in list order, which fixes each field's byte offset in the format.
	 */
	public RecordFormat asRecordFormat() {
		if (_recordFormat == null) {
			RecordFormat rf = new RecordFormat();
			for (Field field : _fields) {
				FieldDescription fieldDescription = field.getFieldDescription();
				rf.addFieldDescription(fieldDescription);
			}
			_recordFormat = rf;
		}
		return _recordFormat;

	}

}
