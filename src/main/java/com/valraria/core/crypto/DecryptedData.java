/*
 * Holds a byte array; getBytes returns the very array the constructor received.
 */
package com.valraria.core.crypto;

public class DecryptedData {
    private final byte[] bytes;

    public DecryptedData(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
