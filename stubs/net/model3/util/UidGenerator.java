// Stand-in for net.model3.util.UidGenerator (not served by any registry): random unique ids of a requested length, built by Guice.
package net.model3.util;

import java.security.SecureRandom;

import javax.inject.Singleton;

@Singleton
public class UidGenerator {
	private static final char[] CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	private final SecureRandom _random = new SecureRandom();

	/** length characters from [0-9A-Z], drawn from a SecureRandom (13 characters give 36^13 ≈ 1.7e20 values). */
	public String create(int length) {
		char[] uid = new char[length];
		for (int i = 0; i < length; i++) uid[i] = CHARS[_random.nextInt(CHARS.length)];
		return new String(uid);
	}
}
