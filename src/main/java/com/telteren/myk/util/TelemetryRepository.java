package com.telteren.myk.util;

import com.telteren.myk.db.Telemetry;
import com.telteren.myk.model.TelemetryDateTimeData;

import java.util.List;

/**
 * Reads are resampled to a given rate per second, and the series reads converted to one unit
 * system; the date-time read is formatted by two TimestampFormatter values.
 */
public interface TelemetryRepository {
    List<TelemetryDateTimeData> getDateTimeData(TimeFormats.TimestampFormatter left, TimeFormats.TimestampFormatter right, int sessionId);
    List<Integer> getIntSeriesA(UnitConverter.UnitSystem channel, int sessionId);
    List<Integer> getIntSeriesB(UnitConverter.UnitSystem channel, int sessionId);
    List<Integer> getIntSeriesC(UnitConverter.UnitSystem channel, int sessionId);
    List<Integer> getIntSeriesD(UnitConverter.UnitSystem channel, int sessionId);
    List<Float> getFloatSamples(UnitConverter.UnitSystem channel, int sessionId);

    boolean saveTelemetryEntities(List<Telemetry> entities, long startTimeMilis, long endTimeMilis, long userId);
}
