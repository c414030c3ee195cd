/*
 * Tests for null or zero length; text of spaces only counts as not empty.
 */
package com.torterex.common;

/**
 * String helpers.
 */
public final class GpStringUtils {
    private GpStringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
