/*
 * Converts distances and speeds between units using fixed factors chosen by nested switches on the
 * source and target units. UnitSystem is the separate metric-or-US choice passed to other code.
 */
package com.telteren.myk.util;

public final class UnitConverter {

  public enum UnitSystem {
    METRIC,
    US
  }

  public enum DistanceUnit {
    M,
    ML,
    KM,
    FT,
  }

  public enum SpeedUnit {
    MPS,
    KPH,
    MiPH;
  }

  /**
   * Every inner switch returns for each target constant, so for non-null arguments the final throw
   * is never reached. A null argument makes the switch throw NullPointerException.
   */
  public static float convertDistance(float value, DistanceUnit fromType, DistanceUnit toType) {
    switch (fromType) {
      case ML:
        switch (toType) {
          case ML:
            return value;
          case KM:
            // The factors are rounded independently, so round trips drift slightly. For example, 1
            // mile becomes 1.609 km and then 1.609 * 0.6213 = 0.99967 miles.
            return value * 1.609f;
          case M:
            return value * 1609f;
          case FT:
            return value * 5280;
        }
      case FT:
        switch (toType) {
          case ML:
            return value * 0.0001893f;
          case KM:
            return value * 0.0003048f;
          case M:
            return value * 0.3048f;
          case FT:
            return value;
        }
      case KM:
        switch (toType) {
          case ML:
            return value * .6213f;
          case KM:
            return value;
          case M:
            return value * 1000f;
          case FT:
            return value * 3280.84f;
        }
      case M:
        switch (toType) {
          case ML:
            return value / 1609f;
          case KM:
            return value / 1000f;
          case M:
            return value;
          case FT:
            return value * 3.28f;
        }
    }
    throw new RuntimeException("Unknown unit type passed!");
  }

  public static float convertSpeed(float value, SpeedUnit fromType, SpeedUnit toType) {
    switch (fromType) {
      case MiPH:
        switch (toType) {
          case MPS:
            // For example, 60 mph becomes 60 * 1609.34 / 3600 = 26.82 m/s.
            return value * 1609.34f / 3600;
          case KPH:
            return value * 1.609f;
          case MiPH:
            return value;
        }
      case KPH:
        switch (toType) {
          case MPS:
            return value * 1000f / 3600;
          case KPH:
            return value;
          case MiPH:
            return value / 1.609f;
        }
      case MPS:
        switch (toType) {
          case MPS:
            return value;
          case KPH:
            return value * 3600 / 1000f;
          case MiPH:
            return value * 3600 / 1609.34f;
        }
    }
    throw new RuntimeException("Unknown unit type passed!");
  }

}
