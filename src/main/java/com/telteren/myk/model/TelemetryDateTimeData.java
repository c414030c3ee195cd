/*
 * Immutable pair of date and time strings, exposed as public final fields set once by the
 * constructor.
 */
package com.telteren.myk.model;

public class TelemetryDateTimeData {
    public TelemetryDateTimeData(String date, String time) {
        this.date = date;
        this.time = time;
    }

    public final String date;
    public final String time;
}
