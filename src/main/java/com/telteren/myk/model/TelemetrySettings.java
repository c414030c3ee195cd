package com.telteren.myk.model;

/**
 * On/off flags for each telemetry overlay. The no-arg constructor leaves all five false.
 */
public class TelemetrySettings {
    private boolean dateTimeEnabled;
    private boolean speedometerEnabled;
    private boolean altitudeEnabled;
    private boolean elevationEnabled;
    private boolean trackRouteEnabled;

    public TelemetrySettings() {
    }

    /**
     * Whatever its name says, the argument sets all five flags, not only date and time. For
     * example, new TelemetrySettings(true) turns on speedometer, altitude, elevation and track
     * route as well.
     */
    public TelemetrySettings(boolean dateTimeEnabled) {
        this.dateTimeEnabled = dateTimeEnabled;
        this.speedometerEnabled = dateTimeEnabled;
        this.altitudeEnabled = dateTimeEnabled;
        this.elevationEnabled = dateTimeEnabled;
        this.trackRouteEnabled = dateTimeEnabled;
    }

    public boolean isDateTimeEnabled() {
        return dateTimeEnabled;
    }

    public void setDateTimeEnabled(boolean dateTimeEnabled) {
        this.dateTimeEnabled = dateTimeEnabled;
    }

    public boolean isSpeedometerEnabled() {
        return speedometerEnabled;
    }

    public void setSpeedometerEnabled(boolean speedometerEnabled) {
        this.speedometerEnabled = speedometerEnabled;
    }

    public boolean isAltitudeEnabled() {
        return altitudeEnabled;
    }

    public void setAltitudeEnabled(boolean altitudeEnabled) {
        this.altitudeEnabled = altitudeEnabled;
    }

    public boolean isElevationEnabled() {
        return elevationEnabled;
    }

    public void setElevationEnabled(boolean elevationEnabled) {
        this.elevationEnabled = elevationEnabled;
    }

    public boolean isTrackRouteEnabled() {
        return trackRouteEnabled;
    }

    public void setTrackRouteEnabled(boolean trackRouteEnabled) {
        this.trackRouteEnabled = trackRouteEnabled;
    }

    @Override
    public String toString() {
        // Prints all five flags by field name.
        return "TelemetrySettings{" +
                "dateTimeEnabled=" + dateTimeEnabled +
                ", speedometerEnabled=" + speedometerEnabled +
                ", altitudeEnabled=" + altitudeEnabled +
                ", elevationEnabled=" + elevationEnabled +
                ", trackRouteEnabled=" + trackRouteEnabled +
                '}';
    }
}
