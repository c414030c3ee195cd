/*
 * Checks UnitConverter's distance and speed conversions between the units the telemetry gauges use
 * against known factors, each within a float tolerance.
 */
package com.telteren.myk.util;

import static org.junit.Assert.assertEquals;

import com.telteren.myk.util.UnitConverter.DistanceUnit;
import com.telteren.myk.util.UnitConverter.SpeedUnit;

import org.junit.Test;

/** Distance and speed conversions used by the telemetry gauges. */
public class UnitConverterTest {

    @Test
    public void distances() {
        // 2 km is about 1.2426 miles.
        assertEquals(1.2426f, UnitConverter.convertDistance(2, DistanceUnit.KM, DistanceUnit.ML), 1e-4);
        assertEquals(2000f, UnitConverter.convertDistance(2, DistanceUnit.KM, DistanceUnit.M), 1e-3);
        // 100 m is about 328.08 ft, hence the 0.5 tolerance.
        assertEquals(328f, UnitConverter.convertDistance(100, DistanceUnit.M, DistanceUnit.FT), 0.5);
        assertEquals(30.48f, UnitConverter.convertDistance(100, DistanceUnit.FT, DistanceUnit.M), 1e-3);
        assertEquals(1f, UnitConverter.convertDistance(1609, DistanceUnit.M, DistanceUnit.ML), 1e-4);
        // One mile is 5280 ft, so mile-to-foot must come out almost exact.
        assertEquals(5280f, UnitConverter.convertDistance(1, DistanceUnit.ML, DistanceUnit.FT), 1e-3);
        // Converting a unit to itself must return the value unchanged, with zero tolerance.
        assertEquals(7f, UnitConverter.convertDistance(7, DistanceUnit.M, DistanceUnit.M), 0);
    }

    @Test
    public void speeds() {
        // 10 m/s × 3.6 = 36 km/h.
        assertEquals(36f, UnitConverter.convertSpeed(10, SpeedUnit.MPS, SpeedUnit.KPH), 1e-4);
        // 10 m/s is about 22.37 mph, checked to 0.01.
        assertEquals(22.37f, UnitConverter.convertSpeed(10, SpeedUnit.MPS, SpeedUnit.MiPH), 0.01);
        assertEquals(10f, UnitConverter.convertSpeed(36, SpeedUnit.KPH, SpeedUnit.MPS), 1e-4);
        assertEquals(4.47f, UnitConverter.convertSpeed(10, SpeedUnit.MiPH, SpeedUnit.MPS), 0.01);
        // About 160.9 km/h must read as 100 mph to within 0.01.
        assertEquals(100f, UnitConverter.convertSpeed(160.9f, SpeedUnit.KPH, SpeedUnit.MiPH), 0.01);
    }
}
