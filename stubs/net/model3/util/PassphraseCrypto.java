// Stand-in for net.model3.util.PassphraseCrypto (not served by any registry): AES/GCM encryption of strings under a key derived from a passphrase (javax.crypto).
package net.model3.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PassphraseCrypto {
	public static final int ENCODER_BASE64 = 1;

	private static final byte[] SALT = "net.model3.util.PassphraseCrypto".getBytes(StandardCharsets.UTF_8);
	private static final int IV_LENGTH = 12;
	private static final SecureRandom RANDOM = new SecureRandom();

	private final SecretKeySpec _key;

	/** The key is derived with PBKDF2 (fixed salt), so the same passphrase always decrypts what it encrypted. Only Base64 text is supported. */
	public PassphraseCrypto(String passphrase, int encoder) {
		if (encoder != ENCODER_BASE64) throw new IllegalArgumentException("unsupported encoder " + encoder);
		try {
			PBEKeySpec spec = new PBEKeySpec(passphrase.toCharArray(), SALT, 65536, 128);
			_key = new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded(), "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Encrypts the UTF-8 text with a random IV (stored in front of the cipher text) and encodes it; null stays null. */
	public String encryptToString(String clearText) {
		if (clearText == null) return null;
		try {
			byte[] iv = new byte[IV_LENGTH];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, _key, new GCMParameterSpec(128, iv));
			byte[] body = cipher.doFinal(clearText.getBytes(StandardCharsets.UTF_8));
			byte[] all = Arrays.copyOf(iv, IV_LENGTH + body.length);
			System.arraycopy(body, 0, all, IV_LENGTH, body.length);
			return Base64.byteArrayToBase64(all);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reverses encryptToString; fails on text not encrypted with this passphrase. Null stays null. */
	public String decryptToString(String encrypted) {
		if (encrypted == null) return null;
		byte[] all = Base64.base64ToByteArray(encrypted.trim());
		try {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, _key, new GCMParameterSpec(128, all, 0, IV_LENGTH));
			return new String(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("unable to decrypt", e);
		}
	}
}
