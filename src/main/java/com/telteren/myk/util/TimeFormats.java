/*
 * Formats epoch-millisecond timestamps as local time of day or date strings through a shared
 * formatter interface. It also formats second counts as minutes and seconds.
 */
package com.telteren.myk.util;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;

public final class TimeFormats {

  public static class TimeOfDayFormatter implements TimestampFormatter {

    /**
     * The zone is fixed when the formatter is built; format converts using the default zone at
     * call time.
     */
    private DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm:ss")
        .withZone(ZoneId.systemDefault());

    @Override
    public String format(long timestampMs) {
      return Instant.ofEpochMilli(timestampMs)
          .atZone(ZoneId.systemDefault())
          .toLocalTime()
          .format(formatter);
    }
  }

  public static class DateFormatter implements TimestampFormatter {

    private DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MMM d, uuuu")
        .withZone(ZoneId.systemDefault());

    @Override
    public String format(long timestampMs) {
      return Instant.ofEpochMilli(timestampMs)
          .atZone(ZoneId.systemDefault())
          .toLocalDate()
          .format(formatter);
    }
  }

  private static String padTwo(int i) {
    String value;
    if (i >= 10) {
      value = Integer.toString(i);
    } else {
      value = String.format("0%s", Integer.toString(i));
    }
    return value;
  }

  public interface TimestampFormatter {
    String format(long timestampMs);
  }

  public static String formatDuration(int sec) {
    int min = sec / 60;
    String preMinutes = padTwo(min);
    String preSeconds = padTwo(sec - (min * 60));
    // For example, 75 gives "01:15", while 42 drops the "00" minutes and gives ":42", keeping the
    // colon. Values of 6000 or more show three or more minute digits.
    return String.format("%s:%s", preMinutes.equals("00") ? "" : preMinutes, preSeconds);
  }

}
