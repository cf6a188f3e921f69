/*
 * Derives the key the same way as the JCE-based engine, but encrypts through Bouncy Castle's
 * lightweight API with fixed AES in CBC mode with PKCS7 padding, so the configured cipher and
 * padding modes are not read. The constructor joins the raw key bytes and the configured IV into
 * one CipherParameters that every call reuses. doCrypto builds a new padded buffered cipher for
 * each call, streams the data through it and trims the output buffer to the bytes actually
 * produced. Checked failures are rethrown through ExceptionPropagator.wrap.
 */
package com.valraria.core.crypto;

import com.google.inject.Inject;

import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import net.model3.lang.ExceptionPropagator;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class BouncyCastleCryptoEngine implements CryptoEngine {
    private final AESCryptoConfig config;
    /**
     * Holds the key and IV together; it is built once and shared by every encrypt and decrypt
     * call.
     */
    private final CipherParameters cipherParameters;
    private final CryptoHelper cryptoHelper = new CryptoHelper();

    @Inject
    public BouncyCastleCryptoEngine(AESCryptoConfig config) {
        this.config = config;

        SecretKeySpec keySpec = generateKeySpec(config);
        // getEncoded returns the derived raw key bytes, which become the AES key paired with the
        // configured IV.
        this.cipherParameters = new ParametersWithIV(new KeyParameter(keySpec.getEncoded()), config.getIv());
    }

    @Override
    public EncryptedData encrypt(DecryptedData d) {
        return new EncryptedData(doCrypto(d.getBytes(), true));
    }

    @Override
    public DecryptedData decrypt(EncryptedData d) {
        return new DecryptedData(doCrypto(d.getBytes(), false));
    }

    @Override
    public CryptoHelper getCryptoHelper() {
        return cryptoHelper;
    }

    /**
     * forEncryption true encrypts and false decrypts; either way the result array is exactly as
     * long as the output.
     */
    private byte[] doCrypto(byte[] data, boolean forEncryption) {
        try {
            BufferedBlockCipher cipher = getCipher(forEncryption);
            // getOutputSize gives an upper bound: encrypting 20 bytes reserves 32, since PKCS7
            // pads to the next 16-byte block.
            byte[] buf = new byte[cipher.getOutputSize(data.length)];
            int len = cipher.processBytes(data, 0, data.length, buf, 0);
            // doFinal flushes the last block, adding padding when encrypting and removing it when
            // decrypting; bad padding throws and is wrapped.
            len += cipher.doFinal(buf, len);
            // Trimming matters when decrypting: 32 ciphertext bytes of a 20-byte plaintext fill
            // buf of 32, len ends at 20, and res holds 20 bytes.
            byte[] res = new byte[len];
            System.arraycopy(buf, 0, res, 0, len);
            return res;
        } catch (Exception ex) {
            throw ExceptionPropagator.wrap(ex);
        }
    }

    private SecretKeySpec generateKeySpec(AESCryptoConfig config) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance(config.getKeyGenAlgorithm());
            KeySpec spec = new PBEKeySpec(config.getPassword().toCharArray(), config.getSalt(), config.getKeyIterations(), config.getKeySize());
            SecretKey key = factory.generateSecret(spec);
            byte[] raw = key.getEncoded();
            return new SecretKeySpec(raw, "AES");
        } catch (Exception ex) {
            throw ExceptionPropagator.wrap(ex);
        }
    }

    private BufferedBlockCipher getCipher(boolean forEncryption) {
        try {
            // A fresh cipher per call is needed because a buffered cipher keeps partial-block
            // state between processBytes and doFinal.
            BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()), new PKCS7Padding());
            cipher.init(forEncryption, cipherParameters);
            return cipher;
        } catch (Exception e) {
            throw ExceptionPropagator.wrap(e);
        }
    }

}
