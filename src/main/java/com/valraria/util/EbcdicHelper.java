/*
 * Formats byte buffers for display using a map from EBCDIC byte to character. The map covers
 * letters, digits and the listed punctuation and is built at class load by encoding each character
 * with AS400Text. Bytes missing from the map show as a placeholder. The hex dump prints 16 bytes
 * per line as a four-digit hex offset, two hex digits per byte and a quoted character column.
 */
package com.valraria.util;

import com.ibm.as400.access.AS400Text;

import java.util.Map;

import net.model3.collections.MapX;

public class EbcdicHelper {

    private static final String NON_ALPHANUMERIC_CHARS = "`~!@#$%^&*()-_=+]}[{;:'\"\\|,<.>/?";
    private static final Map<Byte, String> _charMap = MapX.<Byte, String> create();
    private static final AS400Text _converter = new AS400Text(1);
    static {
        for( char c = 'a'; c <= 'z'; c++ )
            addChar(c);
        for( char c = 'A'; c <= 'Z'; c++ )
            addChar(c);
        for( char c = '0'; c <= '9'; c++ )
            addChar(c);

        char[] chars = NON_ALPHANUMERIC_CHARS.toCharArray();
        for( char c : chars )
            addChar(c);

    }

    static void addChar(char c) {
        String s = String.valueOf(c);
        byte[] b = _converter.toBytes(s);

        _charMap.put(b[0], s);
    }

    public static String arrayToHexDump(byte[] buffer) {

        int length = buffer.length;
        StringBuilder builderHex = new StringBuilder();

        StringBuilder builderChar = null;
        for( int i = 0; i < length; i++ ) {

            // Every 16th byte closes the previous line's character column and starts a new line;
            // the offset is zero-padded to four digits, so i = 32 prints "0020".
            if( i % 16 == 0 ) {
                if( i != 0 ) {
                    builderChar.append("'");
                    builderHex.append(builderChar.toString());
                    builderHex.append("\n");
                }

                // Emulate Char as which Character starts line in hex, ie
                // 0020 00 01 02 'some characters '
                builderChar = new StringBuilder(" '");
                String address = Integer.toHexString(i);
                for( int j = address.length(); j < 4; j++ ) {
                    builderHex.append(0);
                }
                builderHex.append(address);
                builderHex.append(" ");
            }

            String chars = _charMap.get(buffer[i]);
            if( chars == null ) chars = "~";

            builderChar.append(chars);
            String hex = Integer.toHexString(0xFF & buffer[i]);
            if( hex.length() == 1 ) {
                builderHex.append('0');
            }
            builderHex.append(hex);
            builderHex.append(" ");

            // On the last byte, each missing position in the line gets two spaces before the
            // character column is closed. A 20-byte buffer, for example, pads 12 positions on its
            // second line. An empty buffer yields an empty string.
            if( i == length - 1 ) {
                for( int j = (i % 16) + 1; j < 16; j++ ) {
                    builderHex.append("  ");
                }
                builderChar.append("'");
                builderHex.append(builderChar.toString());
            }

        }
        return builderHex.toString();
    }

    /**
     * Shows unmapped bytes as "?" rather than the dump's "~", and reads the first length bytes, so
     * length must not exceed buffer.length.
     */
    static String convertToPrintableChars(byte[] buffer, int length) {
        StringBuilder sb = new StringBuilder();
        for( int i = 0; i < length; i++ ) {
            String chars = _charMap.get(buffer[i]);
            if( chars == null ) chars = "?";

            sb.append(chars);
        }
        return sb.toString();
    }

}
