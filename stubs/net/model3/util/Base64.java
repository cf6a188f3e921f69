// Stand-in for net.model3.util.Base64 (not served by any registry): Base64 text conversion on top of java.util.Base64.
package net.model3.util;

public class Base64 {

	public static byte[] base64ToByteArray(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}

	public static String byteArrayToBase64(byte[] bytes) {
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}
}
