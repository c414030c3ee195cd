/*
 * Builds the telemetry overlay frame sequences for one video and reports where their image files
 * were written. start() loads the telemetry samples overlapping the video into a shared data
 * provider. It then submits one background job for each enabled overlay, and the speedometer
 * option submits two. Each job renders frames, saves them as numbered images under a pattern
 * prefix, records that prefix in its path field (or null on failure), and counts down the shared
 * latch. A final background task waits for all six counts and passes every path to the callback.
 * Paths for disabled overlays are passed as null.
 */
package com.telteren.myk.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.telteren.myk.BackgroundExecutor;
import com.telteren.myk.BitmapConsumer;
import com.telteren.myk.db.AppDatabase;
import com.telteren.myk.db.SegmentDao;
import com.telteren.myk.db.Telemetry;
import com.telteren.myk.model.AppSettings;
import com.telteren.myk.model.DistanceType;
import com.telteren.myk.model.SpeedType;
import com.telteren.myk.model.TelemetryDateTimeData;
import com.telteren.myk.model.TelemetryParams;
import com.telteren.myk.model.TelemetrySettings;
import com.telteren.myk.storage.MediaStorage;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import timber.log.Timber;

public class TelemetryChartPreparer {
  /**
   * Six counts, one for each possible job: route, altitude, elevation, date/time, speedometer and
   * max speed. A disabled job counts down directly in start().
   */
  private final CountDownLatch latch;
  private final Context appContext;
  private final TelemetrySettings settings;
  private final TelemetryParams params;
  private final AppSettings appSettings;
  private final TelemetryCallback listener;
  private final MediaStorage fileNamer;

  /**
   * Assigned by prepareData before any job is submitted; afterwards every job only reads from it.
   */
  private TelemetryDataProvider dataSource;

  /**
   * Written by worker threads and read by the completion task after latch.await().
   */
  private String distancePath;
  private String altitudePath;
  private String elevationPath;
  private String maxSpeedPath;
  private String dateTimePath;
  private String speedometerPath;

  public interface TelemetryCallback {
    void onComplete(String distancePath, String altitudePath, String elevationPath,
                    String maxSpeedPath, String dateTimePath, String speedometerPath);

    void onFailure();
  }

  public TelemetryChartPreparer(Context context, TelemetrySettings settings,
                                TelemetryParams params, TelemetryCallback callback) {
    this.settings = settings;
    this.appContext = context.getApplicationContext();
    this.params = params;
    this.listener = callback;
    this.latch = new CountDownLatch(6);
    this.fileNamer = new MediaStorage(context.getApplicationContext());
    // Units are fixed at construction; later changes to the settings do not affect this instance.
    this.appSettings = new VideoPreferencesStore(context.getApplicationContext()).getAppSettings();
  }

  public void start() {
    // If loading fails, onFailure is called, no jobs run, and onComplete is never called.
    try {
      prepareData();
    } catch (RuntimeException e) {
      Timber.i(e, "Failed to prepare telemetry data provider: %s", e.getMessage());
      listener.onFailure();
      return;
    }

    if (settings.isTrackRouteEnabled()) {
      Timber.i("prepareTrackRoute");
      BackgroundExecutor.getInstance().execute(new Runnable() {
        @Override
        public void run() {
          prepareTrackRoute();
        }
      });
    } else {
      Timber.i("countDown TrackRoute");
      latch.countDown();
    }

    if (settings.isAltitudeEnabled()) {
      Timber.i("prepareAltitude");
      BackgroundExecutor.getInstance().execute(new Runnable() {
        @Override
        public void run() {
          prepareAltitude();
        }
      });
    } else {
      Timber.i("countDown Altitude");
      latch.countDown();
    }

    if (settings.isElevationEnabled()) {
      Timber.i("prepareElevation");
      BackgroundExecutor.getInstance().execute(new Runnable() {
        @Override
        public void run() {
          prepareElevation();
        }
      });
    } else {
      Timber.i("countDown Elevation");
      latch.countDown();
    }

    if (settings.isDateTimeEnabled()) {
      Timber.i("prepareDateTime");
      BackgroundExecutor.getInstance().execute(new Runnable() {
        @Override
        public void run() {
          prepareDateTime();
        }
      });
    } else {
      Timber.i("countDown DateTime");
      latch.countDown();
    }

    if (settings.isSpeedometerEnabled()) {
      Timber.i("prepareSpeedometer");
      BackgroundExecutor.getInstance().execute(new Runnable() {
        @Override
        public void run() {
          prepareSpeedometer();
        }
      });
      // The max-speed chart is tied to the speedometer option, so both are submitted under the
      // same flag.
      BackgroundExecutor.getInstance().execute(new Runnable() {
        @Override
        public void run() {
          prepareMaxSpeed();
        }
      });
    } else {
      Timber.i("countDown Speedometer");
      // Two counts, for the skipped speedometer and max-speed jobs.
      latch.countDown();
      latch.countDown();
    }

    BackgroundExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        try {
          Timber.i("countDown before await!");
          // Blocks until all six jobs have counted down. If interrupted, the callback still fires
          // with whatever paths are set by then.
          latch.await();
          Timber.i("countDown after await!");
        } catch (InterruptedException e) {
          Timber.i(e, "countDown await exception catch: %s", e.getMessage());
        }
        listener.onComplete(
            distancePath, altitudePath, elevationPath, maxSpeedPath, dateTimePath, speedometerPath);
      }
    });
  }

  private void prepareData() {
    dataSource = new TelemetryDataProvider();
    SegmentDao dao = AppDatabase.getInstance(appContext).telemetryDao();
    // Prefers telemetry overlapping the video's time span for this meta-info id. Only when that
    // returns nothing does it query by start and end date alone.
    List<Telemetry> telemetries = dao.getOverlapping(params.getMetaInfoId(), params.getVideoStartDate(), params.getVideoEndDate());
    if (telemetries == null || telemetries.isEmpty()) {
      telemetries = dao.getByFileAndChapter(params.getVideoStartDate(), params.getVideoEndDate());
    }

    dataSource.saveTelemetryEntities(telemetries, params.getVideoStartDate(), params.getVideoEndDate(), params.getVideoDuration());
  }

  private void prepareTrackRoute() {
    try {
      List<Integer> data = dataSource.getIntSeriesC(distanceUnit(), 2);
      final String prefix = fileNamer.createFramePattern("track_route_");
      // Each consumer numbers its frames from 0 in the order the generator delivers them; the
      // counter is per job, so sequences do not interfere.
      LabeledValueBitmapGenerator generator = new LabeledValueBitmapGenerator(chartSize(), data, distanceUnitLabel(), "DISTANCE", new BitmapConsumer() {
        int i = 0;

        @Override
        public void onBitmapReady(Bitmap bitmap) throws IOException {
          BitmapSaver.saveIndexedBitmap(bitmap, prefix, i++);
        }
      });

      generator.render();

      distancePath = prefix;
    } catch (Exception e) {
      // do not fail the operation on that, just report
      Timber.i(e, "telemetry: distance failed");

      distancePath = null;
    }

    // Placed after the try, so a failure caught as an Exception still counts down and the
    // completion task is not left waiting.
    latch.countDown();
  }

  private void prepareAltitude() {
    try {
      List<Integer> altitudeDataList = dataSource.getIntSeriesD(distanceUnit(), 2);
      final String prefix = fileNamer.createFramePattern("altitude_");

      LabeledValueBitmapGenerator generator = new LabeledValueBitmapGenerator(chartSize(), altitudeDataList, heightUnitLabel(), "ALTITUDE", new BitmapConsumer() {
        int i = 0;

        @Override
        public void onBitmapReady(Bitmap bitmap) throws IOException {
          BitmapSaver.saveIndexedBitmap(bitmap, prefix, i++);
        }
      });

      generator.render();

      altitudePath = prefix;
    } catch (Exception e) {
      // do not fail the operation on that, just report
      Timber.i(e, "telemetry: altitude failed");

      altitudePath = null;
    }

    latch.countDown();
  }

  private void prepareElevation() {
    try {
      List<Integer> elevationDataList = dataSource.getIntSeriesB(distanceUnit(), 2);
      final String prefix = fileNamer.createFramePattern("elevation_");

      new LabeledValueBitmapGenerator(chartSize(), elevationDataList, heightUnitLabel(), "ELEVATION GAIN", new BitmapConsumer() {
        int i = 0;

        @Override
        public void onBitmapReady(Bitmap bitmap) throws IOException {
          BitmapSaver.saveIndexedBitmap(bitmap, prefix, i++);
        }
      }).render();

      elevationPath = prefix;
    } catch (Exception e) {
      // do not fail the operation on that, just report
      Timber.i(e, "telemetry: elevation failed");

      elevationPath = null;
    }

    latch.countDown();
  }

  private void prepareDateTime() {
    try {
      List<TelemetryDateTimeData> dateTimeDataList = dataSource.getDateTimeData(new TimeFormats.DateFormatter(),
          new TimeFormats.TimeOfDayFormatter(), 1);

      final String prefix = fileNamer.createFramePattern("date_time_");

      new DateTimeBitmapRenderer(chartSize(), dateTimeDataList,
          new BitmapConsumer() {
            int i = 0;

            @Override
            public void onBitmapReady(Bitmap bitmap) throws IOException {
              BitmapSaver.saveIndexedBitmap(bitmap, prefix, i++);
            }
          }).render();

      // Turns the frame pattern into its directory and records the path only if frames were
      // written. If the pattern does not end in the expected file name, or the directory cannot be
      // listed, list() returns null, and the resulting exception leaves the path null.
      File file = new File(prefix.replace("/img-%04d.png", "/"));
      String[] files = file.list();
      if (files.length != 0) {
        dateTimePath = prefix;
      }
    } catch (Exception e) {
      // do not fail the operation on that, just report
      Timber.i(e, "telemetry: dateTime failed");

      dateTimePath = null;
    }

    latch.countDown();
  }

  private void prepareSpeedometer() {
    try {
      List<Float> speedDataList = dataSource.getFloatSamples(speedUnit(), 6);
      final String prefix = fileNamer.createFramePattern("speedometer_");

      new SpeedometerRenderer(speedometerSize(), speedDataList, speedUnitLabel(),
          new BitmapConsumer() {
            int i = 0;

            @Override
            public void onBitmapReady(Bitmap bitmap) throws IOException {
              BitmapSaver.saveIndexedBitmap(bitmap, prefix, i++);
            }
          }).render();

      speedometerPath = prefix;
    } catch (Exception e) {
      // do not fail the operation on that, just report
      Timber.i(e, "telemetry: speedometer failed");

      speedometerPath = null;
    }

    latch.countDown();
  }

  private void prepareMaxSpeed() {
    try {
      List<Integer> speedDataList = dataSource.getIntSeriesA(speedUnit(), 2);
      final String prefix = fileNamer.createFramePattern("max_speed_");

      new LabeledValueBitmapGenerator(chartSize(), speedDataList, speedUnitLabel(), "MAX SPEED",
          new BitmapConsumer() {
            int i = 0;

            @Override
            public void onBitmapReady(Bitmap bitmap) throws IOException {
              BitmapSaver.saveIndexedBitmap(bitmap, prefix, i++);
            }
          }).render();

      maxSpeedPath = prefix;
    } catch (Exception e) {
      // do not fail the operation on that, just report
      Timber.i(e, "telemetry: maxSpeed failed");

      maxSpeedPath = null;
    }

    latch.countDown();
  }

  private String distanceUnitLabel() {
    switch (appSettings.getMeasureType()) {
      case IMPERIAL:
        // The first letter of the localised unit name, in lower case, is used as the short
        // distance label.
        return appContext.getString(DistanceType.MILE.getResourceId()).substring(0, 1).toLowerCase();
      case METRIC:
        return appContext.getString(DistanceType.KM.getResourceId()).substring(0, 1).toLowerCase();
      default:
        // Exceptions thrown here inside a job are caught by that job, which records a null path.
        throw new RuntimeException("There is no other metric type");
    }
  }

  private String heightUnitLabel() {
    return distanceUnit() == UnitConverter.UnitSystem.METRIC ? "m" : "ft";
  }

  private String speedUnitLabel() {
    switch (appSettings.getMeasureType()) {
      case IMPERIAL:
        return appContext.getString(SpeedType.MPH.getResourceId());
      case METRIC:
        return appContext.getString(SpeedType.KMH.getResourceId());
      default:
        throw new RuntimeException("There is no other metric type");
    }
  }

  private UnitConverter.UnitSystem distanceUnit() {
    switch (appSettings.getMeasureType()) {
      case IMPERIAL:
        return UnitConverter.UnitSystem.US;
      case METRIC:
        return UnitConverter.UnitSystem.METRIC;
      default:
        throw new RuntimeException("There is no other distance type");
    }
  }

  private UnitConverter.UnitSystem speedUnit() {
    switch (appSettings.getMeasureType()) {
      case IMPERIAL:
        return UnitConverter.UnitSystem.US;
      case METRIC:
        return UnitConverter.UnitSystem.METRIC;
      default:
        throw new RuntimeException("There is no other speed type");
    }
  }

  private int speedometerSize() {
    // For example, a 1080-pixel video gives a 259-pixel gauge and 64-pixel charts (integer
    // division).
    return params.getVideoHeight() * 24 / 100;
  }

  private int chartSize() {
    return params.getVideoHeight() * 6 / 100;
  }
}
