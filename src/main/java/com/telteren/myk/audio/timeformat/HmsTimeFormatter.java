/*
 * Truncates milliseconds to whole seconds, then splits them into zero-padded hours, minutes and
 * seconds; 1999 ms gives 00:00:01.
 */
package com.telteren.myk.audio.timeformat;

import java.util.Locale;

/**
 * Hours, minutes and seconds, e.g. 3725000 ms gives "01:02:05".
 */
public class HmsTimeFormatter implements TimeFormatter {

    @Override
    public String format(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
