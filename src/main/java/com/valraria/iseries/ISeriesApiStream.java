/*
 * Reads fields in sequence from a byte buffer: big-endian ints, raw byte runs, fixed-width EBCDIC
 * text decoded through EbcdicConverter, and one-character flags. Every read advances the same
 * stream, so callers must read fields in the buffer's layout order. Any I/O failure, such as
 * reading past the end, is rethrown unchecked through ExceptionPropagator.
 */
package com.valraria.iseries;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import net.model3.lang.ExceptionPropagator;

public class ISeriesApiStream
{

	DataInputStream _in;
	EbcdicConverter _textConverter = new EbcdicConverter();

	public ISeriesApiStream(byte[] data)
	{
		_in = new DataInputStream(new ByteArrayInputStream(data));
	}

	/**
	 * reads in the next 4 bytes as an int.
	 */

	public int rInt()
	{
		try
		{
			return _in.readInt();
		}
		catch (Exception e)
		{
			throw ExceptionPropagator.wrap(e);
		}
	}

	public byte[] rBytes(int length)
	{
		try
		{
			byte[] bytes = new byte[length];
			// readFully fails rather than returning a short array when fewer than length bytes
			// remain.
			_in.readFully(bytes);

			return bytes;
		}
		catch (Exception e)
		{
			throw ExceptionPropagator.wrap(e);
		}
	}

	public String rTrimString(int length)
	{
		return rString(length).trim();
	}

	public String rString(int length)
	{
		try
		{
			return _textConverter.ebcdicToString(rBytes(length));
		}
		catch (Exception e)
		{
			throw ExceptionPropagator.wrap(e);
		}
	}

	public boolean rBoolean()
	{
		String strValue = rTrimString(1);

		// Only 0/N and 1/Y are accepted after trimming; a blank flag trims to "" and throws.
		if (strValue.equals("0") || strValue.equals("N"))
			return false;

		else if (strValue.equals("1") || strValue.equals("Y"))
			return true;
		else
			throw new RuntimeException("don't know how to handle boolean value of " + strValue);
	}
}
