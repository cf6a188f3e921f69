/*
 * Holds ciphertext bytes and converts them to and from Base64 text; toString yields the form that
 * the String constructor reads back.
 */
package com.valraria.core.crypto;

import net.model3.util.Base64;

public class EncryptedData {
    private final byte[] bytes;

    public EncryptedData(byte[] bytes) {
        this.bytes = bytes;
    }

    public EncryptedData(String base64) {
        this.bytes = Base64.base64ToByteArray(base64);
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public String toString() {
        return Base64.byteArrayToBase64(bytes);
    }
}
