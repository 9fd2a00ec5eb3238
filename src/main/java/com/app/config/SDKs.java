/*
 * Holds a fixed two-byte array and returns it on request.
 */
package com.app.config;

public class SDKs {

    private static final byte[] key = {2, 32};

    public static byte[] Build() {
        // Returns the stored array itself, not a copy.
        return key;
    }
}
