/*
 * Returns MD5 digests as hex strings, either of a file or of a byte array, using the Crypto
 * helpers.
 */
package com.valraria.util;

import net.model3.newfile.File;
import net.model3.util.Crypto;

public class Md5Helper
{
	public static String getMd5(File file)
	{
		return Crypto.byteArrayToHexString(file.calculateMd5());
	}

	public static String getMd5(byte[] bytes)
	{
		return Crypto.byteArrayToHexString(Crypto.calculateMd5(bytes));
	}
}
