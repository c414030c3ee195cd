/*
 * Turns each location sample into overlay bitmaps for distance, altitude, elevation gain, max
 * speed, date/time and speed. update() queues a task on the BackgroundExecutor that updates the
 * bitmap of each feature enabled in TelemetrySettings through LabeledValueBitmapGenerator,
 * DateTimeBitmapRenderer or SpeedometerRenderer, nulls the bitmap of each disabled feature, and
 * then passes all six to the callback. Running totals and the previous sample live in fields that
 * persist across updates, with -1 meaning no sample yet. Except for date/time, a bitmap whose
 * value did not change is not re-rendered, so the callback receives the one kept from an earlier
 * update.
 */
package com.telteren.myk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;

import com.telteren.myk.BackgroundExecutor;
import com.telteren.myk.BitmapConsumer;
import com.telteren.myk.model.AppSettings;
import com.telteren.myk.model.DistanceType;
import com.telteren.myk.model.SpeedType;
import com.telteren.myk.model.TelemetryDateTimeData;
import com.telteren.myk.model.TelemetrySettings;
import com.telteren.myk.util.UnitConverter.DistanceUnit;
import com.telteren.myk.util.UnitConverter.SpeedUnit;
import com.telteren.myk.util.UnitConverter.UnitSystem;

import java.util.Collections;

import timber.log.Timber;

public class TelemetryBitmapGenerator {

    /**
     * Receives the six bitmaps in this argument order; any of them can be null when its feature is
     * disabled or nothing has been rendered for it yet.
     */
    public interface TelemetryBitmapsCallback {
        void onBitmapsReady(Bitmap route, Bitmap altitude, Bitmap elevation, Bitmap maxSpeed, Bitmap dateTime, Bitmap speed);
    }

    private Context context;
    private TelemetrySettings settings;
    private final TelemetryBitmapsCallback listener;
    /**
     * Base dimension from which the small and large bitmap heights are taken as percentages.
     */
    private int size;

    private Bitmap routeBitmap;
    private Bitmap altitudeBitmap;
    private Bitmap elevationBitmap;
    private Bitmap maxSpeedBitmap;
    private Bitmap dateTimeBitmap;
    private Bitmap speedBitmap;

    private TimeFormats.DateFormatter dateFormatter = new TimeFormats.DateFormatter();
    private TimeFormats.TimeOfDayFormatter timeFormatter = new TimeFormats.TimeOfDayFormatter();

    /**
     * -1 means no previous sample; updateDistance() and updateElevation() test for it to start
     * their totals at zero.
     */
    private double lastLatitude = -1;
    private double lastLongitude = -1;
    private double totalDistance = -1;
    private double lastAltitude = -1;
    private double totalElevationGain = -1;
    /**
     * Starts at -1 so that Math.max lets any non-negative first speed replace it.
     */
    private float maxSpeed = -1;
    private float lastSpeed = -1;
    private final AppSettings appSettings;

    public TelemetryBitmapGenerator(Context context, TelemetrySettings telemetrySettings, int size, TelemetryBitmapsCallback listener) {
        this.settings = telemetrySettings;
        // Only the application context is kept, and AppSettings is fetched once here and used for
        // every later unit choice.
        this.context = context.getApplicationContext();
        this.size = size;
        this.listener = listener;
        appSettings = new VideoPreferencesStore(context.getApplicationContext()).getAppSettings();
    }

    public void update(final double latitude, final double longitude, final double altitude, final float speed, final long dateTime) {
        // All rendering and state changes happen inside this queued task, and the listener is
        // invoked at its end.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (settings.isTrackRouteEnabled()) {
                    updateDistance(latitude, longitude);
                } else {
                    routeBitmap = null;
                }

                // updateAltitude() must run before updateElevation(), because it compares against
                // lastAltitude and only updateElevation() overwrites that field with the current
                // value. With elevation disabled, lastAltitude stays -1, so the altitude bitmap is
                // re-rendered on every update.
                if (settings.isAltitudeEnabled()) {
                    updateAltitude(altitude);
                } else {
                    altitudeBitmap = null;
                }

                if (settings.isElevationEnabled()) {
                    updateElevation(altitude);
                } else {
                    elevationBitmap = null;
                }

                if (settings.isDateTimeEnabled()) {
                    updateDateTime(dateTime);
                } else {
                    dateTimeBitmap = null;
                }

                // Speed and max speed share one switch and are cleared together.
                if (settings.isSpeedometerEnabled()) {
                    updateSpeed(speed);
                    updateMaxSpeed(speed);
                } else {
                    speedBitmap = null;
                    maxSpeedBitmap = null;
                }

                listener.onBitmapsReady(routeBitmap, altitudeBitmap, elevationBitmap, maxSpeedBitmap, dateTimeBitmap, speedBitmap);
            }
        });
    }

    private void updateDistance(final double latitude, final double longitude) {

        final DistanceUnit fromDistanceUnit = DistanceUnit.M;
        // Distance is accumulated in metres and shown in kilometres or miles, truncated to a whole
        // number by the int cast.
        final DistanceUnit toDistanceUnit = distanceUnitSystem() == UnitSystem.METRIC ? DistanceUnit.KM : DistanceUnit.ML;

        try {
            // On the first sample the total starts at zero and a 0 bitmap is rendered, because
            // there is no earlier point to measure from.
            if (lastLatitude == -1 && lastLongitude == -1) {
                totalDistance = 0;
                new LabeledValueBitmapGenerator(smallBitmapSize(),
                        Collections.singletonList((int) UnitConverter.convertDistance((float) totalDistance, fromDistanceUnit, toDistanceUnit)),
                        distanceUnitLabel(), "DISTANCE", new BitmapConsumer() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        routeBitmap = bitmap;
                    }
                }).render();

            } else {
                double oldDistance = totalDistance;
                float[] distanceResult = new float[1];
                // distanceBetween writes the distance in metres into distanceResult[0].
                Location.distanceBetween(lastLatitude, lastLongitude, latitude, longitude, distanceResult);
                totalDistance += distanceResult[0];
                // Renders only when the total moved, so identical consecutive coordinates add 0
                // and skip rendering.
                if (oldDistance != totalDistance) {
                    new LabeledValueBitmapGenerator(smallBitmapSize(),
                            Collections.singletonList((int) UnitConverter.convertDistance((float) totalDistance, fromDistanceUnit, toDistanceUnit)),
                            distanceUnitLabel(), "DISTANCE", new BitmapConsumer() {
                        @Override
                        public void onBitmapReady(Bitmap bitmap) {
                            routeBitmap = bitmap;
                        }
                    }).render();
                }
            }

            // The position is stored only after rendering succeeds; if anything above throws, the
            // next update measures from the older point again.
            lastLatitude = latitude;
            lastLongitude = longitude;
        } catch (Exception e) {
            Timber.i(e, "telemetry: distance failed");
        }
    }

    private void updateAltitude(final double altitude) {
        final DistanceUnit fromDistanceUnit = DistanceUnit.M;
        final DistanceUnit toDistanceUnit = distanceUnitSystem() == UnitSystem.METRIC ? DistanceUnit.M : DistanceUnit.FT;
        try {
            // Compares with the previous altitude kept by updateElevation(); the displayed value
            // is the raw altitude in metres or feet, truncated to an int.
            if (lastAltitude != altitude) {
                new LabeledValueBitmapGenerator(smallBitmapSize(),
                        Collections.singletonList((int) UnitConverter.convertDistance((float) altitude, fromDistanceUnit, toDistanceUnit)),
                        heightUnitLabel(), "ALTITUDE", new BitmapConsumer() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        altitudeBitmap = bitmap;
                    }
                }).render();
            }
        } catch (Exception e) {
            Timber.i(e, "telemetry: altitude failed");
        }
    }

    private void updateElevation(final double altitude) {

        final DistanceUnit fromDistanceUnit = DistanceUnit.M;
        final DistanceUnit toDistanceUnit = distanceUnitSystem() == UnitSystem.METRIC ? DistanceUnit.M : DistanceUnit.FT;

        try {
            // On the first sample the gain starts at zero and a 0 bitmap is rendered.
            if (lastAltitude == -1) {
                totalElevationGain = 0;
                new LabeledValueBitmapGenerator(smallBitmapSize(),
                        Collections.singletonList((int) UnitConverter.convertDistance((float) totalElevationGain, fromDistanceUnit, toDistanceUnit)),
                        heightUnitLabel(), "ELEVATION GAIN", new BitmapConsumer() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        elevationBitmap = bitmap;
                    }
                }).render();
            } else {
                double oldElevation = totalElevationGain;
                double altitudeOffset = altitude - lastAltitude;
                // Only a rise of more than 0.6 m between consecutive samples counts, and descents
                // add nothing; e.g. 100 to 101 adds 1, while 100 to 100.5 adds nothing, and a run
                // of such small rises never accumulates.
                if (altitudeOffset > 0.6) {
                    totalElevationGain += altitudeOffset;
                }

                if (oldElevation != totalElevationGain) {
                    new LabeledValueBitmapGenerator(smallBitmapSize(),
                            Collections.singletonList((int) UnitConverter.convertDistance((float) totalElevationGain, fromDistanceUnit, toDistanceUnit)),
                            heightUnitLabel(), "ELEVATION GAIN", new BitmapConsumer() {
                        @Override
                        public void onBitmapReady(Bitmap bitmap) {
                            elevationBitmap = bitmap;
                        }
                    }).render();
                }
            }
            // Stored after both branches so that the next call, and the updateAltitude() call
            // before it, compare against this sample; the store is skipped if rendering threw.
            lastAltitude = altitude;
        } catch (Exception e) {
            Timber.i(e, "telemetry: elevation failed");
        }
    }

    private void updateDateTime(long dateTime) {
        try {
            // Date and time are rendered on every update, with no change check.
            TelemetryDateTimeData dateTimeData = new TelemetryDateTimeData(dateFormatter.format(dateTime), timeFormatter.format(dateTime));
            new DateTimeBitmapRenderer(smallBitmapSize(),Collections.singletonList(dateTimeData), new BitmapConsumer() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        dateTimeBitmap = bitmap;
                    }
                }).render();
        } catch (Exception e) {
            Timber.i(e, "telemetry: dateTime failed");
        }
    }

    private void updateSpeed(float speed) {
        final SpeedUnit fromSpeedUnit = SpeedUnit.MPS;
        final SpeedUnit toSpeedUnit = speedUnitSystem() == UnitSystem.METRIC ? SpeedUnit.KPH : SpeedUnit.MiPH;

        try {
            // Only a changed metres-per-second reading triggers a render at the large bitmap size,
            // and the value passed is converted to KPH or MiPH without truncation.
            if (lastSpeed != speed) {
                new SpeedometerRenderer(largeBitmapSize(),
                        Collections.singletonList(UnitConverter.convertSpeed(speed, fromSpeedUnit, toSpeedUnit)),
                        speedUnitLabel(), new BitmapConsumer() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        speedBitmap = bitmap;
                    }
                }).render();
            }
            lastSpeed = speed;
        } catch (Exception e) {
            Timber.i(e, "telemetry: speedometer failed");
        }
    }

    private void updateMaxSpeed(float maxSpeed) {
        final SpeedUnit fromSpeedUnit = SpeedUnit.MPS;
        final SpeedUnit toSpeedUnit = speedUnitSystem() == UnitSystem.METRIC ? SpeedUnit.KPH : SpeedUnit.MiPH;

        try {
            // The test compares against the stored maximum rather than the last speed, so any
            // different speed re-renders; a lower speed redraws the same maximum, truncated to a
            // whole number.
            if (this.maxSpeed != maxSpeed) {
                this.maxSpeed = Math.max(this.maxSpeed, maxSpeed);
                new LabeledValueBitmapGenerator(smallBitmapSize(),
                        Collections.singletonList((int) UnitConverter.convertSpeed(this.maxSpeed, fromSpeedUnit, toSpeedUnit)),
                        speedUnitLabel(), "MAX SPEED", new BitmapConsumer() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        maxSpeedBitmap = bitmap;
                    }
                }).render();
            }
        } catch (Exception e) {
            Timber.i(e, "telemetry: maxSpeed failed");
        }
    }

    private String distanceUnitLabel() {
        String metricTitle;
        switch (appSettings.getMeasureType()) {
            case IMPERIAL:
                // The label is the first character of the localized unit name, lower-cased.
                metricTitle = context.getString(DistanceType.MILE.getResourceId()).substring(0, 1).toLowerCase();
                break;
            case METRIC:
                metricTitle = context.getString(DistanceType.KM.getResourceId()).substring(0, 1).toLowerCase();
                break;
            default:
                // Throws for any measure type other than IMPERIAL or METRIC; this runs inside the
                // update methods' try blocks, so the exception is logged there.
                throw new RuntimeException("There is no other metric type");
        }
        return metricTitle;
    }

    private String heightUnitLabel() {
        // Height units follow the distance mapping: metres for METRIC and feet otherwise.
        return distanceUnitSystem() == UnitSystem.METRIC ? "m" : "ft";
    }

    private String speedUnitLabel() {
        String metricTitle;
        switch (appSettings.getMeasureType()) {
            case IMPERIAL:
                metricTitle = context.getString(SpeedType.MPH.getResourceId());
                break;
            case METRIC:
                metricTitle = context.getString(SpeedType.KMH.getResourceId());
                break;
            default:
                throw new RuntimeException("There is no other metric type");
        }
        return metricTitle;
    }

    /**
     * IMPERIAL maps to the US system and METRIC to METRIC. These calls run before the update
     * methods' try blocks, so the exception for any other type propagates out of the background
     * task.
     */
    private UnitSystem distanceUnitSystem() {
        UnitSystem unitSystem;
        switch (appSettings.getMeasureType()) {
            case IMPERIAL:
                unitSystem = UnitSystem.US;
                break;
            case METRIC:
                unitSystem = UnitSystem.METRIC;
                break;
            default:
                throw new RuntimeException("There is no other distance type");
        }
        return unitSystem;
    }

    private UnitSystem speedUnitSystem() {
        UnitSystem unitSystem;
        switch (appSettings.getMeasureType()) {
            case IMPERIAL:
                unitSystem = UnitSystem.US;
                break;
            case METRIC:
                unitSystem = UnitSystem.METRIC;
                break;
            default:
                throw new RuntimeException("There is no other speed type");
        }
        return unitSystem;
    }

    private int smallBitmapSize() {
        // Takes 6% of size with integer division; e.g. size 1080 gives 64.
        int patternBitmapHeight = this.size * 6 / 100;
        return patternBitmapHeight;
    }

    private int largeBitmapSize() {
        // Takes 24% of size for the speedometer; e.g. size 1080 gives 259.
        int patternBitmapHeight = this.size * 24 / 100;
        return patternBitmapHeight;
    }
}
