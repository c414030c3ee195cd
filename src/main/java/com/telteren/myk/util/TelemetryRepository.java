package com.telteren.myk.util;

import com.telteren.myk.db.Telemetry;
import com.telteren.myk.model.TelemetryDateTimeData;

import java.util.List;

/**
 * Reads are scoped to one sessionId, and the series reads to one SensorChannel; the date-time read
 * is bounded by two TimeBound values.
 */
public interface TelemetryRepository {
    List<TelemetryDateTimeData> getDateTimeData(TimeBound left, TimeBound right, int sessionId);
    List<Integer> getIntSeriesA(SensorChannel channel, int sessionId);
    List<Integer> getIntSeriesB(SensorChannel channel, int sessionId);
    List<Integer> getIntSeriesC(SensorChannel channel, int sessionId);
    List<Integer> getIntSeriesD(SensorChannel channel, int sessionId);
    List<Float> getFloatSamples(SensorChannel channel, int sessionId);

    boolean saveTelemetryEntities(List<Telemetry> entities, long startTimeMilis, long endTimeMilis, long userId);
}
