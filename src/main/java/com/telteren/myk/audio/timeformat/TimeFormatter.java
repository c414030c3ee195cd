package com.telteren.myk.audio.timeformat;

/**
 * Turns a position in milliseconds into display text.
 */
public interface TimeFormatter {

    String format(long millis);
}
