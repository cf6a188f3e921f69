/*
 * Converts between EBCDIC bytes and characters through two 256-entry tables, filled once at class
 * load by a single-character AS400Text converter.
 */
package com.valraria.util;

import com.ibm.as400.access.AS400Text;

public class EbcdicConverter
{
    private static char[] _ebcdicToAscii = new char[256];
    private static byte[] _asciiToEbcdic = new byte[256];

    static {
        AS400Text converter = new AS400Text(1);

        // For each i, one entry maps character code i to its encoded byte, and the other maps byte
        // value i to the character it decodes to.
        for (int i = 0; i < 256; i++) {
            byte[] array = converter.toBytes((char) i+ "");
            byte b = array[0];
            _asciiToEbcdic[i] = b;
            String s = (String)converter.toObject(new byte[] {(byte)(i & 0xFF)});
            _ebcdicToAscii[i] = s.charAt(0);
        }
    }

    public static String ebcdicToAscii(byte[] ebcdic)
    {
        StringBuilder builder = new StringBuilder(ebcdic.length);
        for (int i = 0; i < ebcdic.length; i++) {
            // Masking with 0xFF turns signed bytes into indexes 0 to 255.
            builder.append(_ebcdicToAscii[ebcdic[i] & 0xFF]);
        }
        return builder.toString();
    }

    /**
     * A null maxLen means the string's length, and shorter strings are padded with encoded spaces.
     * For example, "AB" with maxLen 4 gives the bytes for A and B and then two space bytes.
     * Characters must be below 256 to index the table.
     */
    public static byte[] asciiToEbcdic(String ascii, Integer maxLen)
    {
        if (maxLen == null){
            maxLen = ascii.length();
        }
        byte[] array = new byte[maxLen];
        for (int i = 0; i < ascii.length(); i++) {
            array[i] = _asciiToEbcdic[(int)ascii.charAt(i)];
        }
        for (int i = ascii.length(); i < maxLen; i++) {
            array[i] = _asciiToEbcdic[(int)' '];
        }
        return array;
    }
}
