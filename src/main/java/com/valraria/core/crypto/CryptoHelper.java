/*
 * Detects and strips the ".enc" suffix that marks encrypted file names and paths; the match is
 * case-sensitive, so ".ENC" does not count.
 */
package com.valraria.core.crypto;

import net.model3.newfile.File;

public class CryptoHelper {

    private final String fileExtension = ".enc";

    public CryptoHelper() {
        super();
    }

    public String getEncryptedFileExtension() {
        return fileExtension;
    }

    /**
     * If resolving the canonical path throws, the file is reported as not encrypted.
     */
    public boolean isFileEncrypted(File f) {
        try {
            return isPathEncrypted(f.getCanonicalPath());
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isPathEncrypted(String s) {
        return s.endsWith(fileExtension);
    }

    /**
     * Removes only one trailing suffix: "a.txt.enc" gives "a.txt" and "a.enc.enc" gives "a.enc".
     */
    public String getNameWithoutEncryptionExtension(String s) {
        if (s.endsWith(fileExtension)) {
            return s.substring(0, s.length() - fileExtension.length());
        } else {
            return s;
        }
    }
}
