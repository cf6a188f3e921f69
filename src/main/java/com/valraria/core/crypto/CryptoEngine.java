/*
 * Converts between plain and encrypted data wrappers and supplies a file-name helper.
 */
package com.valraria.core.crypto;

public interface CryptoEngine {
    public EncryptedData encrypt(DecryptedData d);

    public DecryptedData decrypt(EncryptedData d);

    public CryptoHelper getCryptoHelper();
}
