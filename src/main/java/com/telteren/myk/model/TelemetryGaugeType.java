/*
 * Lists the telemetry gauge kinds, each with a fixed int code. The codes 0 to 5 follow declaration
 * order but are stored explicitly.
 */
package com.telteren.myk.model;

public enum TelemetryGaugeType {
    DISTANCE(0),
    ALTITUDE(1),
    ELEVATION(2),
    MAX_SPEED(3),
    DATE_TIME(4),
    SPEEDOMETER(5);

    private int code;

    TelemetryGaugeType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
