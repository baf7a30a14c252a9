/*
 * Hashes text with MD5 and renders the 16-byte digest as 32 lower-case hex characters.
 */
package com.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SpiderMD5 {

    /** The lower-case hex MD5 of the UTF-8 bytes of s. */
    public static String MD5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                // b & 0xff maps the signed byte to 0..255, e.g. -1 becomes 255 and prints "ff";
                // %02x pads small values, so 10 prints "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
