/*
 * Turns a recorded list of Telemetry rows into per-frame series for video overlays.
 * saveTelemetryEntities() must be called first: it validates the input, clears all six lists and
 * rebuilds them as index-aligned key points, one per row, holding cumulative distance, cumulative
 * climb, raw altitude, speed, running maximum speed and timestamp. Each getter then resamples one
 * list against the timestamps with interpolate(), capped by the recording duration, and converts
 * the result to the requested unit system.
 */
package com.telteren.myk.util;

import android.location.Location;

import com.telteren.myk.db.Telemetry;
import com.telteren.myk.model.TelemetryDateTimeData;
import com.telteren.myk.util.UnitConverter.DistanceUnit;
import com.telteren.myk.util.UnitConverter.SpeedUnit;
import com.telteren.myk.util.UnitConverter.UnitSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class TelemetryDataProvider implements TelemetryRepository {

    /**
     * altitudes holds each row's cumulative climb and elevations holds its raw altitude; all six
     * lists have one entry per key point, in the same order.
     */
    private List<Float> altitudes = new ArrayList<>();
    private List<Float> elevations = new ArrayList<>();
    private List<Float> distances = new ArrayList<>();
    private List<Float> speeds = new ArrayList<>();
    private List<Float> maxSpeeds = new ArrayList<>();
    private List<Long> times = new ArrayList<>();

    private long startTime;
    private long endTime;
    /**
     * Recording length, treated as milliseconds; it alone sets the sample count and is not checked
     * against startTime and endTime.
     */
    private long duration;

    @Override
    public boolean saveTelemetryEntities(List<Telemetry> telemetryData,
                                         long startTime,
                                         long endTime,
                                         long duration) {

        if (telemetryData == null || telemetryData.isEmpty()) {
            Timber.w("TelemetryDataProvider => Telemetry data is empty, can't proceed");
            return false;
        }

        // Rejects non-positive times and a start after the end, while a start equal to the end
        // passes.
        if (startTime <= 0 || endTime <= 0 || startTime > endTime) {
            Timber.w("TelemetryDataProvider => Time details are wrong, can't proceed");
            return false;
        }

        // Clearing first makes a second successful save replace the earlier recording rather than
        // append to it, and rejected input leaves the old data in place.
        clearSamples();

        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;

        buildKeyPoints(telemetryData);

        return true;
    }


    /**
     * Returns interpolated speed, converted from metres per second to KPH or MiPH and kept as
     * float.
     */
    @Override
    public List<Float> getFloatSamples(UnitSystem unitSystem, int samplesPerSecond) {
        final SpeedUnit fromUnit = SpeedUnit.MPS;
        final SpeedUnit toUnit = unitSystem == UnitSystem.METRIC ? SpeedUnit.KPH : SpeedUnit.MiPH;

        List<Float> result = new ArrayList<>();
        List<Number> speeds = interpolate(this.speeds, times, samplesPerSecond);
        for (int i = 0; i < speeds.size(); i++) {
            Float value = speeds.get(i).floatValue();
            value = UnitConverter.convertSpeed(value, fromUnit, toUnit);
            result.add(value);
        }

        return result;
    }

    @Override
    public List<Integer> getIntSeriesA(UnitSystem unitSystem, int samplesPerSecond) {
        final SpeedUnit fromUnit = SpeedUnit.MPS;
        final SpeedUnit toUnit = unitSystem == UnitSystem.METRIC ? SpeedUnit.KPH : SpeedUnit.MiPH;

        List<Integer> result = new ArrayList<>();

        List<Number> maxSpeeds = interpolate(this.maxSpeeds, times, samplesPerSecond);
        for (int i = 0; i < maxSpeeds.size(); i++) {
            float value = maxSpeeds.get(i).floatValue();
            result.add((int) UnitConverter.convertSpeed(value, fromUnit, toUnit));
        }

        return result;
    }

    /**
     * Returns cumulative climb from the altitudes list, in metres or feet, truncated to int.
     */
    @Override
    public List<Integer> getIntSeriesB(UnitSystem unitSystem, int samplesPerSecond) {
        final DistanceUnit fromUnit = DistanceUnit.M;
        final DistanceUnit toUnit = unitSystem == UnitSystem.METRIC ? DistanceUnit.M : DistanceUnit.FT;

        List<Integer> result = new ArrayList<>();

        List<Number> altitudes = interpolate(this.altitudes, times, samplesPerSecond);
        for (int i = 0; i < altitudes.size(); i++) {
            float value = altitudes.get(i).floatValue();
            result.add((int) UnitConverter.convertDistance(value, fromUnit, toUnit));
        }

        return result;
    }

    /**
     * Returns raw altitude from the elevations list, in metres or feet, truncated to int.
     */
    @Override
    public List<Integer> getIntSeriesD(UnitSystem unitSystem, int samplesPerSecond) {
        final DistanceUnit fromUnit = DistanceUnit.M;
        final DistanceUnit toUnit = unitSystem == UnitSystem.METRIC ? DistanceUnit.M : DistanceUnit.FT;

        List<Integer> result = new ArrayList<>();

        List<Number> elevations = interpolate(this.elevations, times, samplesPerSecond);
        for (int i = 0; i < elevations.size(); i++) {
            float value = elevations.get(i).floatValue();
            result.add((int) UnitConverter.convertDistance(value, fromUnit, toUnit));
        }

        return result;
    }

    /**
     * Returns cumulative distance in KM or ML, truncated, so it reads 0 until one whole unit has
     * been covered.
     */
    @Override
    public List<Integer> getIntSeriesC(UnitSystem unitSystem, int samplesPerSecond) {
        final DistanceUnit fromUnit = DistanceUnit.M;
        final DistanceUnit toUnit = unitSystem == UnitSystem.METRIC ? DistanceUnit.KM : DistanceUnit.ML;

        List<Integer> result = new ArrayList<>();

        List<Number> distances = interpolate(this.distances, times, samplesPerSecond);
        for (int i = 0; i < distances.size(); i++) {
            float value = distances.get(i).floatValue();
            result.add((int) UnitConverter.convertDistance(value, fromUnit, toUnit));
        }

        return result;
    }

    @Override
    public List<TelemetryDateTimeData> getDateTimeData(TimeFormats.TimestampFormatter hours, TimeFormats.TimestampFormatter days, int samplesPerSecond) {
        List<TelemetryDateTimeData> result = new ArrayList<>();

        // The timestamps are interpolated against themselves through the long branch, giving one
        // timestamp per sample.
        List<Number> times = interpolate(this.times, this.times, samplesPerSecond);
        for (int i = 0; i < times.size(); i++) {
            long time = times.get(i).longValue();
            result.add(new TelemetryDateTimeData(hours.format(time), days.format(time)));
        }

        return result;
    }

    /**
     * Resamples key points onto a grid of samplesPerSecond per second, and samplesPerSecond must
     * be between 1 and 1000, or else 1000 / samplesPerSecond is 0 and the slot division throws
     * ArithmeticException. The first key point is emitted as it is, each later segment adds
     * timeStepCount() evenly spaced values toward its end point, the last key point is appended,
     * and the list is cut to at most sampleCount + 1 entries.
     */
    private <T extends Number> List<Number> interpolate(List<T> values, List<Long> times, int samplesPerSecond) {
        if (values.size() != times.size() || values.isEmpty()) {
            Timber.w("TelemetryDataProvider => Time-Value details are wrong, can't interpolate");
            return Collections.emptyList();
        }
        int sampleCount = sampleCount(samplesPerSecond);
        List<Number> result = new ArrayList<>(sampleCount);
        result.add(values.get(0));

        for (int i = 0; i < values.size() - 1; i++) {
            T startValue, endValue;
            Long startTime, endTime;

            startValue = values.get(i);
            startTime = times.get(i);

            int j = i + 1;
            for (; j < values.size(); j++) {
                endTime = times.get(j);
                // Skips key points that fall in the same slot of 1000 / samplesPerSecond ms as the
                // start; e.g. at 30 per second the slot is 33 ms, so points at 0 and 20 ms share
                // slot 0 and the segment runs from the 0 ms point to the next point in a later
                // slot.
                if (endTime / (1000 / samplesPerSecond) > startTime / (1000 / samplesPerSecond)) {
                    break;
                }
            }
            // The next segment starts at the first sample of the following time slot
            i = j - 1;

            endValue = j >= values.size() ? null : values.get(j);
            endTime = j >= values.size() ? null : times.get(j);

            // When no later slot exists, the trailing key points are covered only by the final
            // append below.
            if (endValue == null) {
                continue;
            }

            int timeSlots = timeStepCount(startTime, endTime, samplesPerSecond);
            // A gap that rounds to zero steps adds nothing, and its end point becomes the next
            // segment's start.
            if (timeSlots == 0) {
                continue;
            }

            // Fill-in linearly interpolated values
            if (startValue instanceof Float) {
                float step = (endValue.floatValue() - startValue.floatValue()) / (timeSlots);
                for (float t = 1; t <= timeSlots; t++) {
                    float value = startValue.floatValue() + t * step;
                    result.add(value);
                }
            } else if (startValue instanceof Long) {
                // Integer division truncates the step, so the last filled value can fall short of
                // the end value; e.g. a 1000 ms span over 30 slots steps 33 ms and stops at 990.
                long step = (endValue.longValue() - startValue.longValue()) / (timeSlots);
                for (long t = 1; t <= timeSlots; t++) {
                    long value = startValue.longValue() + t * step;
                    result.add(value);
                }
            }
        }
        if (!values.isEmpty()) {
            result.add(values.get(values.size() - 1));
        }

        eliminateExcess(result, sampleCount);

        return result;
    }

    private void clearSamples() {
        altitudes.clear();
        elevations.clear();
        distances.clear();
        speeds.clear();
        maxSpeeds.clear();
        times.clear();
    }

    private void eliminateExcess(List<?> values, int sampleCount) {
        // Trims only from the tail, down to sampleCount + 1 entries, and leaves shorter lists
        // unpadded; e.g. duration 10000 ms at 30 per second allows 301.
        if (values.size() <= sampleCount + 1) {
            return;
        }

        int elementsToRemove = values.size() - (sampleCount + 1);
        for (int i = 0; i < elementsToRemove; i++) {
            values.remove(values.size() - 1);
        }
    }


    private int sampleCount(int samplesPerSecond) {
        int result = (int) (this.duration / 1000f * samplesPerSecond);
        return result;
    }

    private void buildKeyPoints(List<Telemetry> telemetryData) {
        Timber.i("TelemetryDataProvider => Generating key points");
        Timber.i("TelemetryDataProvider => start time %s | end time %s |duration %s", startTime, endTime, duration);
        float dist = 0;
        float gain = 0;
        float speed;
        float maxSpeed;

        Telemetry t0 = telemetryData.get(0);
        maxSpeed = t0.getSpeed();

        // The first row has zero climb and zero distance, and its speed starts the running
        // maximum.
        altitudes.add(0f);
        elevations.add((float) t0.getAltitude());
        distances.add(dist);
        speeds.add(t0.getSpeed());
        maxSpeeds.add(maxSpeed);
        times.add(t0.getDate());

        for (int i = 1; i < telemetryData.size(); i++) {
            Telemetry t1 = telemetryData.get(i - 1), t2 = telemetryData.get(i);

            float[] results = new float[1];
            Location.distanceBetween(t1.getLatitude(), t1.getLongitude(), t2.getLatitude(), t2.getLongitude(), results);
            dist += results[0];

            speed = t2.getSpeed();
            maxSpeed = Math.max(maxSpeed, speed);

            double altitudeOffset = t2.getAltitude() - t1.getAltitude();
            // Uses the same rule as the live overlay: only a rise of more than 0.6 between
            // consecutive rows adds to the climb, and descents are ignored.
            if (altitudeOffset > 0.6) {
                gain += altitudeOffset;
            }

            altitudes.add(gain);
            elevations.add((float) t2.getAltitude());
            distances.add(dist);
            speeds.add(speed);
            maxSpeeds.add(maxSpeed);
            times.add(t2.getDate());
        }

        Timber.i("TelemetryDataProvider => Key points generated");
    }

    private int timeStepCount(long startTime, long endTime, int samplesPerSecond) {
        // Rounds to one decimal before the final round; e.g. 1016 ms at 30 per second is 30.48,
        // which becomes 30.5 and then 31, where a single round would give 30.
        float result = (endTime - startTime) / 1000f * samplesPerSecond;
        result = Math.round(result * 10f) / 10f;
        return Math.round(result);
    }
}
