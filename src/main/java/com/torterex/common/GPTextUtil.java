/*
 * String helpers that write durations as clock text, join items with a separator, test suffixes
 * without case, split off a file extension and strip quotes. The String join passes its items to
 * the generic join through a print delegate that returns each item as it is.
 */
package com.torterex.common;

import java.util.Collection;
import java.util.Locale;

/**
 * Text helpers.
 */
public final class GPTextUtil {
    private GPTextUtil() {
    }

    /**
     * How a duration is written: with minutes always ("m:ss", hours only when there are some), or
     * with hours always ("h:mm:ss").
     */
    public enum TimeFormat {
        ALWAYS_INCLUDE_MINUTES,
        ALWAYS_INCLUDE_HOURS
    }

    public static String getDurationString(int seconds, TimeFormat format) {
        // Negative seconds are clamped to 0, so -5 gives "0:00". For example, 3725 s gives hours
        // 1, minutes 62 % 60 = 2 and secs 5, so "1:02:05"; 125 s with ALWAYS_INCLUDE_MINUTES gives
        // "2:05".
        int total = Math.max(0, seconds);
        int hours = total / 3600;
        int minutes = total / 60 % 60;
        int secs = total % 60;
        if (hours > 0 || format == TimeFormat.ALWAYS_INCLUDE_HOURS) {
            // Locale.US keeps the digits ASCII whatever the device locale is.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    public static boolean endsWithIgnoreCase(String text, String suffix) {
        return text != null && suffix != null && text.length() >= suffix.length()
                && text.regionMatches(true, text.length() - suffix.length(), suffix, 0, suffix.length());
    }

    public static String join(Collection<String> items, String separator) {
        return join(items, new GPCommon.IPrintDelegate<String>() {
            @Override
            public String print(String t) {
                return t;
            }
        }, separator);
    }

    public static <T> String join(Collection<T> items, GPCommon.IPrintDelegate<T> delegate, String separator) {
        StringBuilder sb = new StringBuilder();
        // Items come in the collection's iteration order, and an empty collection gives "".
        for (T item : items) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(delegate.print(item));
        }
        return sb.toString();
    }

    /**
     * Splits "dir/name.ext" into {"dir/name", "ext"}; a path without an extension gives one part.
     */
    public static String[] splitFilePathExtension(String path) {
        if (path == null) {
            return new String[0];
        }
        int dot = path.lastIndexOf('.');
        // A path with no dot has -1 here, which is never above lastIndexOf('/'). A dot in a folder
        // name, as in "a.b/c", is also not past the last slash, so both give the whole path.
        // "name." gives {"name", ""}.
        if (dot <= path.lastIndexOf('/')) {
            return new String[]{path};
        }
        return new String[]{path.substring(0, dot), path.substring(dot + 1)};
    }

    /**
     * Removes one pair of surrounding double quotes.
     */
    public static String unquote(String text) {
        // The length check keeps a lone quote character as it is.
        if (text != null && text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }
}
