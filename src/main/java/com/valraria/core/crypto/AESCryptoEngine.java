/*
 * Derives an AES key once, in the constructor, from a password-based key spec built from the
 * AESCryptoConfig password, salt, iteration count and key size, then encrypts or decrypts whole
 * byte arrays with a JCE Cipher. The transformation name is built from the configured cipher mode
 * and padding mode. Each encrypt or decrypt call gets a fresh Cipher from getCipher, set up with
 * the same key and the configured IV, so calls share no cipher state. Checked failures are
 * rethrown as unchecked exceptions through ExceptionPropagator.wrap.
 */
package com.valraria.core.crypto;

import com.google.inject.Inject;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import net.model3.lang.ExceptionPropagator;

public class AESCryptoEngine implements CryptoEngine {
    private final AESCryptoConfig config;
    private final String cipherName;
    private final SecretKeySpec keySpec;
    private final CryptoHelper cryptoHelper = new CryptoHelper();

    @Inject
    public AESCryptoEngine(AESCryptoConfig config) {
        this.config = config;
        // For example, mode "CBC" and padding "PKCS5Padding" give the transformation
        // "AES/CBC/PKCS5Padding".
        this.cipherName = "AES/" + config.getCipherMode() + "/" + config.getPaddingMode();
        // The key is derived only here, so a bad algorithm name or password makes construction
        // fail rather than the first encrypt call.
        this.keySpec = generateKeySpec(config);
    }

    @Override
    public EncryptedData encrypt(DecryptedData d) {
        try {
            Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
            // doFinal handles the whole input in one step, and padding decides the output length.
            return new EncryptedData(cipher.doFinal(d.getBytes()));
        } catch (Exception e) {
            throw ExceptionPropagator.wrap(e);
        }
    }

    @Override
    public DecryptedData decrypt(EncryptedData d) {
        try {
            Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
            return new DecryptedData(cipher.doFinal(d.getBytes()));
        } catch (Exception e) {
            throw ExceptionPropagator.wrap(e);
        }
    }

    @Override
    public CryptoHelper getCryptoHelper() {
        return cryptoHelper;
    }

    private SecretKeySpec generateKeySpec(AESCryptoConfig config) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance(config.getKeyGenAlgorithm());
            // PBEKeySpec takes the key length in bits, so a configured size of 256 yields a
            // 32-byte AES key.
            KeySpec spec = new PBEKeySpec(config.getPassword().toCharArray(), config.getSalt(), config.getKeyIterations(), config.getKeySize());
            SecretKey key = factory.generateSecret(spec);
            byte[] raw = key.getEncoded();
            // The raw bytes are re-wrapped so that the key carries the algorithm name "AES", which
            // the Cipher expects, and not the derivation algorithm's name.
            return new SecretKeySpec(raw, "AES");
        } catch (Exception ex) {
            throw ExceptionPropagator.wrap(ex);
        }
    }

    /**
     * A new Cipher per call keeps calls from sharing an initialised, stateful Cipher; cipherMode
     * is Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE.
     */
    private Cipher getCipher(int cipherMode) {
        try {
            // build the initialization vector from the configured IV
            IvParameterSpec ivSpec = new IvParameterSpec(config.getIv());

            Cipher cipher = Cipher.getInstance(cipherName);
            // The IV must suit the AES block size, 16 bytes; otherwise init throws and the
            // exception is wrapped.
            cipher.init(cipherMode, keySpec, ivSpec);
            return cipher;
        } catch (Exception e) {
            throw ExceptionPropagator.wrap(e);
        }
    }
}
