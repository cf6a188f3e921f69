/*
 * Turns compact type strings such as "10a" or "7p2" into IBM Toolbox field descriptions. Each
 * ColumnType holds one regular expression. getFieldDescription tries them in HANDLERS order, and
 * the first whole-string match builds the description from its capture groups; if none matches, it
 * returns null. convertFieldTypesToRecordFormat applies this to a list, naming the fields by
 * prefix and counter.
 */
package com.valraria.esb.synch;

import com.google.inject.Singleton;
import com.ibm.as400.access.AS400Bin2;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Bin8;
import com.ibm.as400.access.AS400PackedDecimal;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.AS400ZonedDecimal;
import com.ibm.as400.access.BinaryFieldDescription;
import com.ibm.as400.access.CharacterFieldDescription;
import com.ibm.as400.access.FieldDescription;
import com.ibm.as400.access.PackedDecimalFieldDescription;
import com.ibm.as400.access.RecordFormat;
import com.ibm.as400.access.ZonedDecimalFieldDescription;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Singleton
public class RecordFormatFactory {
	
	abstract class ColumnType {
		Pattern _definitionPattern;

		ColumnType(String definition) {
			_definitionPattern = Pattern.compile(definition);
		}

		Matcher matches(String type) {
			return _definitionPattern.matcher(type);
		}

		/**
		 * Takes type before name, the reverse of the public method. matches() needs the whole
		 * string, so "10ab" fails, while "7p2" gives groups ["7p2", "7", "2"].
		 */
		FieldDescription getFieldDescription(String type, String name) {
			Matcher m = _definitionPattern.matcher(type);
			if (!m.matches()) {
				return null;
			}

			String[] matches = new String[m.groupCount() + 1];
			for (int i = 0; i < matches.length; i++) {
				matches[i] = m.group(i);
			}
			return createFieldDescription(matches, name);
		}

		/**
		 * @param m
		 *            All the regular expression groups.
		 */
		abstract FieldDescription createFieldDescription(String[] m, String name);
	}

	class AlhpaColumnType extends ColumnType {
		AlhpaColumnType() {
			// Digits followed by a lower-case a, so "20a" is 20-byte text.
			super("(\\d+)a");
		}

		@Override
		FieldDescription createFieldDescription(String[] m, String name) {
			int length = Integer.parseInt(m[1]);
			return new CharacterFieldDescription(new AS400Text(length), name);
		}

	}

	class ZonedDecimaldColumnType extends ColumnType {
		ZonedDecimaldColumnType() {
			// The second group is one digit only, so "9s2" is nine digits with two decimals and
			// "15s10" matches nothing.
			super("(\\d+)s(\\d)");
		}

		@Override
		FieldDescription createFieldDescription(String[] m, String name) {
			int length = Integer.parseInt(m[1]);
			int precision = Integer.parseInt(m[2]);
			return new ZonedDecimalFieldDescription(new AS400ZonedDecimal(length, precision), name);
		}
	}

	class PackedDecimaldColumnType extends ColumnType {
		PackedDecimaldColumnType() {
			// Same shape as the zoned type but with p, as in "7p2".
			super("(\\d+)p(\\d)");
		}

		@Override
		FieldDescription createFieldDescription(String[] m, String name) {
			int length = Integer.parseInt(m[1]);
			int precision = Integer.parseInt(m[2]);
			return new PackedDecimalFieldDescription(new AS400PackedDecimal(length, precision), name);
		}

	}

	class BinaryColumnType extends ColumnType {
		BinaryColumnType() {
			super("(\\d+)b");
		}

		@Override
		FieldDescription createFieldDescription(String[] m, String name) {
			int length = Integer.parseInt(m[1]);
			// "4b", "8b" and "16b" map to two-, four- and eight-byte binaries. Any other length
			// throws instead of returning null, which ends the search.
			if (length == 4) {
				return new BinaryFieldDescription(new AS400Bin2(), name);
			} else if (length == 8) {
				return new BinaryFieldDescription(new AS400Bin4(), name);
			} else if (length == 16) {
				return new BinaryFieldDescription(new AS400Bin8(), name);
			} else {
				throw new RuntimeException("invalid field length " + length);
			}

		}

	}

	/**
	 * The suffix letters differ, so at most one pattern can match a given string.
	 */
	private final ColumnType[] HANDLERS = { new AlhpaColumnType(), new ZonedDecimaldColumnType(), new PackedDecimaldColumnType(),
			new BinaryColumnType() };

	public FieldDescription getFieldDescription(String name, String type) {
		for (ColumnType handler : HANDLERS) {
			FieldDescription fieldDescription = handler.getFieldDescription(type, name);
			if (fieldDescription != null)
				return fieldDescription;
		}
		return null;
	}

	/**
	 * The counter increments first, so prefix "F" with ["3a", "5p0"] gives fields F1 and F2.
	 */
	public RecordFormat convertFieldTypesToRecordFormat(List<String> fieldTypes, String columnPrefix) {
		RecordFormat rf = new RecordFormat();
		int count = 0;
		for (String fragment : fieldTypes) {
			count++;
			FieldDescription fd = getFieldDescription(columnPrefix + count, fragment);
			rf.addFieldDescription(fd);
		}

		return rf;
	}
}
