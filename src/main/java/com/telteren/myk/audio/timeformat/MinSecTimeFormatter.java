package com.telteren.myk.audio.timeformat;

import java.util.Locale;

/**
 * Minutes and seconds, e.g. 65000 ms gives "01:05"; minutes keep counting past an hour.
 */
public class MinSecTimeFormatter implements TimeFormatter {

    @Override
    public String format(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
