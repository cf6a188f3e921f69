/*
 * Serializable holder that keeps the caller's byte array itself, not a copy; EMPTY wraps a
 * zero-length array.
 */
package com.valraria.util;

import java.io.Serializable;

public class ByteBuffer implements Serializable {
    private static final long serialVersionUID = -3203841802996852674L;

    public static ByteBuffer EMPTY = new ByteBuffer(new byte[0]);
    
    private byte[] _buffer;
    
    public ByteBuffer(byte[] buffer) {
        _buffer = buffer;
    }
    
    public byte[] getBuffer() {
        return _buffer;
    }

}
