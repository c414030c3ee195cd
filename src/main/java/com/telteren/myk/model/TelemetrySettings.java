/*
 * Holds five independent on/off switches for telemetry overlays: date and time, speedometer,
 * altitude, elevation and track route. The no-argument constructor leaves every switch false. The
 * boolean constructor sets all five to one value, and the setters then change them one at a time.
 */
package com.telteren.myk.model;

public class TelemetrySettings {
    private boolean dateTimeEnabled;
    private boolean speedometerEnabled;
    private boolean altitudeEnabled;
    private boolean elevationEnabled;
    private boolean trackRouteEnabled;

    /**
     * Every flag stays false until a setter turns it on.
     */
    public TelemetrySettings() {
    }

    /**
     * The argument sets all five flags. For example, new TelemetrySettings(true) turns on date and
     * time, speedometer, altitude, elevation and track route.
     */
    public TelemetrySettings(boolean allEnabled) {
        this.dateTimeEnabled = allEnabled;
        this.speedometerEnabled = allEnabled;
        this.altitudeEnabled = allEnabled;
        this.elevationEnabled = allEnabled;
        this.trackRouteEnabled = allEnabled;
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

    /**
     * Prints all five flags. Example: new TelemetrySettings(true) gives
     * TelemetrySettings{dateTimeEnabled=true, speedometerEnabled=true, altitudeEnabled=true,
     * elevationEnabled=true, trackRouteEnabled=true}.
     */
    @Override
    public String toString() {
        return "TelemetrySettings{" +
                "dateTimeEnabled=" + dateTimeEnabled +
                ", speedometerEnabled=" + speedometerEnabled +
                ", altitudeEnabled=" + altitudeEnabled +
                ", elevationEnabled=" + elevationEnabled +
                ", trackRouteEnabled=" + trackRouteEnabled +
                '}';
    }
}
