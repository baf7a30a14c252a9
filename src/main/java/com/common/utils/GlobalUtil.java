/*
 * Holds DEBUG, a compile-time constant set to true.
 */
package com.common.utils;

public class GlobalUtil {
    public final static boolean DEBUG = true;
}
