/*
 * Both parsers trim the text first and return the caller's default for null or text that does not
 * parse.
 */
package com.torterex.common;

/**
 * Number parsing that falls back to a default instead of throwing.
 */
public final class GPNumberUtil {
    private GPNumberUtil() {
    }

    public static int tryParseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            // Trimming lets " 42 " parse as 42, while "4.2" or "" throws NumberFormatException and
            // so gives the default.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static float tryParseFloat(String text, float defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            // Float.parseFloat also takes forms such as "1e3" or "NaN", and these come back as
            // parsed values, not the default.
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
