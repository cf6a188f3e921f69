package com.valraria.client.tools;

import java.io.File;

/**
 * The per-user application directory, ".ahs" under the user's home directory. It is not created
 * here.
 */
public class UserAhsDirectory {

    /**
     * Static helper only; the private constructor prevents instances.
     */
    private UserAhsDirectory() {
    }

    public static String get() {
        return new File(System.getProperty("user.home"), ".ahs").getPath();
    }
}
