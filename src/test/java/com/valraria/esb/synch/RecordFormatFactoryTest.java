/*
 * Checks how RecordFormatFactory turns a code made of a length and a type letter into an IBM
 * Toolbox field description. It also checks how many bytes each field takes. Here a gives
 * character, s zoned decimal, p packed decimal and b binary, and an unknown letter gives null.
 */
package com.valraria.esb.synch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ibm.as400.access.BinaryFieldDescription;
import com.ibm.as400.access.CharacterFieldDescription;
import com.ibm.as400.access.PackedDecimalFieldDescription;
import com.ibm.as400.access.ZonedDecimalFieldDescription;

import org.junit.Test;

public class RecordFormatFactoryTest {
	RecordFormatFactory factory = new RecordFormatFactory();

	/**
	 * Asserts the description class, then returns the byte length of the data type from a second
	 * lookup.
	 */
	private int bytes(String type, Class<?> description) {
		assertEquals(description, factory.getFieldDescription("F", type).getClass());
		return factory.getFieldDescription("F", type).getDataType().getByteLength();
	}

	@Test
	public void fieldTypes() {
		assertEquals(10, bytes("10a", CharacterFieldDescription.class));
		assertEquals(11, bytes("11s0", ZonedDecimalFieldDescription.class));
		// Packed decimal holds two digits per byte plus a sign nibble, so 11 digits take 6 bytes.
		assertEquals(6, bytes("11p0", PackedDecimalFieldDescription.class));
		// binary lengths are in digits: 4 -> 2 bytes, 8 -> 4, 16 -> 8
		assertEquals(2, bytes("4b", BinaryFieldDescription.class));
		assertEquals(4, bytes("8b", BinaryFieldDescription.class));
		assertEquals(8, bytes("16b", BinaryFieldDescription.class));
		assertNull(factory.getFieldDescription("F", "10x"));
		try {
			// A binary length of 3 digits is not one of 4, 8 or 16, so the factory throws instead
			// of returning null.
			factory.getFieldDescription("F", "3b");
			fail();
		} catch (RuntimeException e) {
			assertEquals("invalid field length 3", e.getMessage());
		}
	}
}
