/*
 * Turns bytes into standard Base64 text, either as one unbroken char array or as newline-ended
 * lines of 76 characters.
 */
package com.common;

import java.util.Base64;

public class Base64Coder {

    public static char[] encode(byte[] in) {
        return Base64.getEncoder().encodeToString(in).toCharArray();
    }

    /** Base64 in lines of 76 characters. */
    public static String encodeLines(byte[] in) {
        return Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(in) + "\n";
    }
}
