/*
 * Records analytics for one audio-video mixing run: a base mixing event always, then one extra
 * event for each telemetry overlay enabled in the settings. Null settings log only the base event,
 * and the extra events are checked in a fixed order, so at most six events are sent per call.
 */
package com.telteren.myk.util;

import com.telteren.myk.analytics.AnalyticsLogger;
import com.telteren.myk.model.TelemetrySettings;

public class MixingTelemetryLogger {

    public static void logMixingTelemetry(AnalyticsLogger analyticsLogger, TelemetrySettings telemetrySettings) {
        analyticsLogger.logExecutedFunction("Audio Video Mixing");

        if (telemetrySettings != null) {
            if (telemetrySettings.isSpeedometerEnabled()) {
                analyticsLogger.logExecutedFunction("Mixing telemetry speed");
            }

            if (telemetrySettings.isAltitudeEnabled()) {
                analyticsLogger.logExecutedFunction("Mixing telemetry Altitude");
            }

            if (telemetrySettings.isDateTimeEnabled()) {
                analyticsLogger.logExecutedFunction("Mixing telemetry Date/Time");
            }

            if (telemetrySettings.isElevationEnabled()) {
                analyticsLogger.logExecutedFunction("Mixing telemetry Elevation");
            }

            if (telemetrySettings.isTrackRouteEnabled()) {
                analyticsLogger.logExecutedFunction("Mixing telemetry TrackRoute");
            }
        }
    }
}
