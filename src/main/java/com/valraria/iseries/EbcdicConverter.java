/*
 * Converts between Java strings and EBCDIC bytes with JT400 AS400Text converters, keeping one
 * converter per length in a map whose generate method builds an AS400Text for any length not yet
 * seen.
 */
package com.valraria.iseries;

import com.google.inject.Singleton;
import com.ibm.as400.access.AS400Text;

import java.util.Map;

import net.model3.collections.GeneratedMap;

@Singleton
public class EbcdicConverter
{

	Map<Integer, AS400Text> _lengthToConverterMap = new GeneratedMap<Integer, AS400Text>()
	{

		@Override
		public AS400Text generate(Integer length)
		{
			return new AS400Text(length);
		}
	};

	public String ebcdicToString(byte[] bytes)
	{
		AS400Text converter = _lengthToConverterMap.get(bytes.length);
		return (String) converter.toObject(bytes);
	}

	public byte[] stringToEbcdic(String chars)
	{
		// The converter is picked by character count, so each character maps to one byte; a
		// 5-character string gives a 5-byte array.
		AS400Text converter = _lengthToConverterMap.get(chars.length());
		return converter.toBytes(chars);
	}
}
