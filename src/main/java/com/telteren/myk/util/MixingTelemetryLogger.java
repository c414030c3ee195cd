package com.telteren.myk.util;

import com.telteren.myk.analytics.AnalyticsLogger;
import com.telteren.myk.model.TelemetrySettings;

public class MixingTelemetryLogger {

    /**
     * The mixing event is always logged. After it, one event is logged per enabled telemetry
     * overlay; null settings log nothing more.
     */
    public static void logMixingTelemetry(AnalyticsLogger analyticsLogger, TelemetrySettings telemetrySettings) {
        analyticsLogger.log("Audio Video Mixing");

        if (telemetrySettings != null) {
            if (telemetrySettings.isSpeedometerEnabled()) {
                analyticsLogger.log("Mixing telemetry speed");
            }

            if (telemetrySettings.isAltitudeEnabled()) {
                analyticsLogger.log("Mixing telemetry Altitude");
            }

            if (telemetrySettings.isDateTimeEnabled()) {
                analyticsLogger.log("Mixing telemetry Date/Time");
            }

            if (telemetrySettings.isElevationEnabled()) {
                analyticsLogger.log("Mixing telemetry Elevation");
            }

            if (telemetrySettings.isTrackRouteEnabled()) {
                analyticsLogger.log("Mixing telemetry TrackRoute");
            }
        }
    }
}
