/*
 * Orders strings by their EBCDIC byte values instead of Java char order. A 256-entry table, built
 * once through AS400Text, covers the lower characters.
 */
package com.valraria.esb.synch;

import com.ibm.as400.access.AS400Text;

public class EbcdicStringCompare {
	private static int[] toEbcdic = new int[256];

	static {
		AS400Text textEbc = new AS400Text(1);
		for (int i = 0; i < toEbcdic.length; i++) {
			byte[] bytes = textEbc.toBytes("" + ((char) i));
			toEbcdic[i] = bytes[0] & 0xFF;
		}

	}

	/**
	 * Characters above 255 are beyond the table and are converted one by one.
	 */
	private static int toEbcdic(char c) {
		return c < toEbcdic.length ? toEbcdic[c] : new AS400Text(1).toBytes("" + c)[0] & 0xFF;
	}

	/**
	 * Returns the first byte difference, or else the length difference, so "AB" against "ABC"
	 * gives -1.
	 */
	public static int compare(String left, String right) {
		int leftLength = left.length();
		int rightLength = right.length();
		int min = Math.min(leftLength, rightLength);
		for (int i = 0; i < min; i++) {
			char leftChar = left.charAt(i);
			char rightChar = right.charAt(i);
			int leftHex = toEbcdic(leftChar);
			int rightHex = toEbcdic(rightChar);
			
			if (leftHex != rightHex)
				return leftHex - rightHex;
		}
		return leftLength - rightLength;
	}

}
