package com.valraria.core.crypto;

/**
 * The &lt;aesCryptoConfig&gt; element of server.xml. The password, salt and IV have no defaults and
 * must be supplied there (salt and IV are base64 in the XML, as XStream writes byte arrays); the
 * rest default to AES-128 in CBC mode with PKCS padding, keyed by PBKDF2, matching what
 * BouncyCastleCryptoEngine does, so both engines read the same files.
 */
public class AESCryptoConfig {
    String _cipherMode = "CBC";
    String _paddingMode = "PKCS5Padding";
    String _keyGenAlgorithm = "PBKDF2WithHmacSHA1";
    /**
     * PBKDF2 iteration count, and key length in bits (128 gives AES-128).
     */
    int _keyIterations = 65536;
    int _keySize = 128;
    /**
     * Password, salt and IV stay null unless server.xml sets them; readResolve does not fill these
     * three in.
     */
    String _password = null;
    byte[] _salt = null;
    byte[] _iv = null;

    /**
     * XStream builds this class without running its field initializers, so the defaults are put
     * back here for whatever server.xml leaves out.
     */
    private Object readResolve() {
        // A fresh instance runs the field initializers, so the defaults are defined in one place
        // only.
        AESCryptoConfig defaults = new AESCryptoConfig();
        if( _cipherMode == null ) _cipherMode = defaults._cipherMode;
        if( _paddingMode == null ) _paddingMode = defaults._paddingMode;
        if( _keyGenAlgorithm == null ) _keyGenAlgorithm = defaults._keyGenAlgorithm;
        // An int left out of server.xml reads as 0, so 0 means unset. An explicit 0 is therefore
        // replaced by the default.
        if( _keyIterations == 0 ) _keyIterations = defaults._keyIterations;
        if( _keySize == 0 ) _keySize = defaults._keySize;
        return this;
    }

    public String getCipherMode() {
        return _cipherMode;
    }

    public String getPaddingMode() {
        return _paddingMode;
    }

    public String getKeyGenAlgorithm() {
        return _keyGenAlgorithm;
    }

    public int getKeyIterations() {
        return _keyIterations;
    }

    public int getKeySize() {
        return _keySize;
    }

    public String getPassword() {
        return _password;
    }

    public byte[] getSalt() {
        return _salt;
    }

    public byte[] getIv() {
        return _iv;
    }
}
