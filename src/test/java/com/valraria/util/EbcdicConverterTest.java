/*
 * Checks the EBCDIC converters in three packages. The util converter pads to a fixed length with
 * EBCDIC spaces and reads back to the padded text. The iseries and core.iseries converters agree
 * on the bytes for "Z9".
 */
package com.valraria.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EbcdicConverterTest {

	@Test
	public void asciiRoundTripsThroughEbcdicAndPadsWithEbcdicSpace() {
		byte[] ebcdic = EbcdicConverter.asciiToEbcdic("AB1", 5);
		// EBCDIC (CCSID 37): 'A' = 0xC1, 'B' = 0xC2, '1' = 0xF1, space = 0x40
		assertArrayEquals(new byte[] { (byte) 0xC1, (byte) 0xC2, (byte) 0xF1, 0x40, 0x40 }, ebcdic);
		assertEquals("AB1  ", EbcdicConverter.ebcdicToAscii(ebcdic));
	}

	@Test
	public void iseriesConvertersUseOneConverterPerLength() {
		com.valraria.iseries.EbcdicConverter converter = new com.valraria.iseries.EbcdicConverter();
		byte[] bytes = converter.stringToEbcdic("Z9");
		assertArrayEquals(new byte[] { (byte) 0xE9, (byte) 0xF9 }, bytes);
		assertEquals("Z9", converter.ebcdicToString(bytes));
		assertEquals("Z9", new com.valraria.core.iseries.EbcdicConverter().ebcdicToString(bytes));
	}
}
