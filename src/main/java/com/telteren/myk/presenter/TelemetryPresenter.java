/*
 * Backs the telemetry overlay editor. It loads mix inputs, renders gauge bitmaps with
 * TelemetryBitmapGenerator and keeps per-video gauge positions in AppDatabase. Positions are
 * stored per MetaInfo row as percentages of the frame. generateGaugeImages creates default rows on
 * first use and turns the percentages into pixel starts; saveGaugePositions later writes the
 * view's start coordinates back into those same rows. All database and rendering work is queued on
 * the BackgroundExecutor.
 */
package com.telteren.myk.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.telteren.myk.App;
import com.telteren.myk.BackgroundExecutor;
import com.telteren.myk.MainThreadBus;
import com.telteren.myk.storage.MediaStorage;
import com.telteren.myk.db.AppDatabase;
import com.telteren.myk.db.MetaInfo;
import com.telteren.myk.db.MetaInfoDao;
import com.telteren.myk.db.TelemetryPosition;
import com.telteren.myk.db.TelemetryPositionDao;
import com.telteren.myk.event.TempFileDeletedEvent;
import com.telteren.myk.model.LiveTelemetryData;
import com.telteren.myk.model.LocalMediaFile;
import com.telteren.myk.model.TelemetryGaugeType;
import com.telteren.myk.model.TelemetrySettings;
import com.telteren.myk.util.TelemetryBitmapGenerator;
import com.telteren.myk.util.VideoPreferencesStore;
import com.telteren.myk.view.TelemetryView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class TelemetryPresenter {

    private final TelemetryView view;
    private final Context context;
    private final MainThreadBus eventBus;
    private final MediaStorage mediaRepository;
    private final VideoPreferencesStore settingsStore;

    /**
     * MetaInfo rows, looked up by video path; each row's id keys the gauge positions.
     */
    private final MetaInfoDao telemetryDao;
    /**
     * Gauge position rows; inserted by buildDefaultGauges and updated by saveGaugePositions.
     */
    private final TelemetryPositionDao gaugeDao;

    public TelemetryPresenter(final TelemetryView view) {
        this.view = view;
        this.context = view.getContext();
        this.eventBus = MainThreadBus.getInstance();

        this.mediaRepository = new MediaStorage(context);
        this.settingsStore = new VideoPreferencesStore(App.getInstance());

        this.telemetryDao = AppDatabase.getInstance(context).metaInfoDao();
        this.gaugeDao = AppDatabase.getInstance(App.getInstance()).telemetryPositionDao();
    }

    /**
     * Runs the three queries one after another on a background thread, then makes a single
     * main-thread call with all three lists.
     */
    public void loadMixInputs() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<MetaInfo> metaFiles = telemetryDao.getAll();
                final List<LocalMediaFile> audioFiles = mediaRepository.listAudios();
                final List<LocalMediaFile> videoFiles = mediaRepository.listDownloadedVideos();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showMixInputs(videoFiles, audioFiles, metaFiles);
                    }
                });
            }
        });
    }

    @Subscribe
    public void onTempFileDeletedEvent(TempFileDeletedEvent event) {
        view.reloadMixInputs();
    }

    public void register() {
        eventBus.register(this);
    }

    public void unregister() {
        eventBus.unregister(this);
    }

    /**
     * With no MetaInfo for the path, nothing is rendered and the view gets no call. Otherwise,
     * saved positions are used, or defaults are built and inserted on first use.
     */
    public void generateGaugeImages(final int resolutionX,final int resolutionY, final String videoPath) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MetaInfo metaInfo = telemetryDao.getByVideoPath(videoPath);
                List<TelemetryPosition> gaugeList = new ArrayList<>();
                final List<LiveTelemetryData> dataList = new ArrayList<>();
                if (metaInfo != null) {
                    List<TelemetryPosition> savedGaugeList = AppDatabase.getInstance(App.getInstance()).telemetryPositionDao().queryByMetaInfoId(metaInfo.getId());
                    if (savedGaugeList.isEmpty()) {
                        gaugeList.addAll( buildDefaultGauges(metaInfo.getId(), resolutionX, resolutionY));
                    } else {
                        gaugeList.addAll(savedGaugeList);
                    }

                    for (TelemetryPosition position : gaugeList) {
                        LiveTelemetryData data = new LiveTelemetryData();
                        data.setType(position.type);
                        // Percentages become pixel starts: with a 1920 width, gaugeX 90 gives 1920
                        // * 90 / 100 = 1728. A zero in either coordinate leaves both starts unset.
                        if (position.getGaugeX() != 0 && position.getGaugeY() != 0) {
                            data.setGaugeStartX(resolutionX * position.getGaugeX() / 100);
                            data.setGaugeStartY(resolutionY * position.getGaugeY() / 100);
                        }
                        dataList.add(data);
                    }

                    // The settings and the target height go to the generator. Its callback assigns
                    // each entry the bitmap of its own type, then passes the whole list to the
                    // view.
                    TelemetrySettings settings = getTelemetrySettings();
                    TelemetryBitmapGenerator generator = new TelemetryBitmapGenerator(App.getInstance(), settings, resolutionY, new TelemetryBitmapGenerator.TelemetryBitmapsCallback() {
                        @Override
                        public void onBitmapsReady(Bitmap distance, Bitmap altitude,
                                                   Bitmap elevation, Bitmap maxSpeed,
                                                   Bitmap dateTime, Bitmap speedometer) {

                            for (LiveTelemetryData data : dataList) {
                                switch (data.getType()) {
                                    case DISTANCE:
                                        data.setBitmap(distance);
                                        break;
                                    case ALTITUDE:
                                        data.setBitmap(altitude);
                                        break;
                                    case ELEVATION:
                                        data.setBitmap(elevation);
                                        break;
                                    case MAX_SPEED:
                                        data.setBitmap(maxSpeed);
                                        break;
                                    case DATE_TIME:
                                        data.setBitmap(dateTime);
                                        break;
                                    case SPEEDOMETER:
                                        data.setBitmap(speedometer);
                                        break;
                                }
                            }

                            view.showTelemetry(dataList);
                        }
                    });

                    // Render the gauges with placeholder values
                    generator.update(0.1, 0.1, 0.1, 0.0f, System.currentTimeMillis());
                }
            }
        });
    }

    /**
     * Stacks six gauges up from the bottom-right corner, all sharing the speedometer's x. The rows
     * are inserted in the database and returned in reverse order. Example at 1920x1080: margin 21,
     * speedometer height 259, gauge height 64; x = (1920 - 21) * 100 / 1920 ≈ 98.9.
     */
    private List<TelemetryPosition> buildDefaultGauges(final long id, int resolutionX, int resolutionY) {
        List<TelemetryPosition> gaugeList = new ArrayList<>();
        // Integer division truncates: 1080 * 2 / 100 = 21 and 1080 * 24 / 100 = 259.
        int margin = resolutionY * 2 / 100;
        int speedometerHeight = resolutionY * 24 / 100;
        int gaugeHeight = resolutionY * 6 / 100;

        TelemetryPosition speedometer = createGauge(
                (float)(resolutionX - margin) * 100.0f / (float)resolutionX,
                (float)(resolutionY - margin) * 100.0f / (float)resolutionY,
                id,
                TelemetryGaugeType.SPEEDOMETER);

        // Each further offset is taken from the height used by all gauges placed so far
        int usedHeight = speedometerHeight + margin + margin;
        // At 1080 the step is 64 + 42 = 106 and the first used height is 259 + 42 = 301. The
        // offsets come to about 72.1 for date-time, 62.3 for max speed, 52.5 for elevation, 42.7
        // for altitude and 32.9 for distance.
        int gaugeStep = gaugeHeight + margin * 2;

        TelemetryPosition dateTime = createGauge(
                speedometer.getGaugeX(),
                getGaugeOffset(usedHeight, resolutionY),
                id,
                TelemetryGaugeType.DATE_TIME);

        usedHeight += gaugeStep;
        TelemetryPosition maxSpeed = createGauge(
                dateTime.getGaugeX(),
                getGaugeOffset(usedHeight, resolutionY),
                id,
                TelemetryGaugeType.MAX_SPEED);

        usedHeight += gaugeStep;
        TelemetryPosition elevation = createGauge(
                maxSpeed.getGaugeX(),
                getGaugeOffset(usedHeight, resolutionY),
                id,
                TelemetryGaugeType.ELEVATION);

        usedHeight += gaugeStep;
        TelemetryPosition altitude = createGauge(
                elevation.getGaugeX(),
                getGaugeOffset(usedHeight, resolutionY),
                id,
                TelemetryGaugeType.ALTITUDE);

        usedHeight += gaugeStep;
        TelemetryPosition distance = createGauge(
                altitude.getGaugeX(),
                getGaugeOffset(usedHeight, resolutionY),
                id,
                TelemetryGaugeType.DISTANCE);

        gaugeDao.insert(speedometer);
        gaugeDao.insert(dateTime);
        gaugeDao.insert(maxSpeed);
        gaugeDao.insert(elevation);
        gaugeDao.insert(altitude);
        gaugeDao.insert(distance);

        gaugeList.add(distance);
        gaugeList.add(altitude);
        gaugeList.add(elevation);
        gaugeList.add(maxSpeed);
        gaugeList.add(dateTime);
        gaugeList.add(speedometer);

        return gaugeList;
    }

    /**
     * Turns a height used from the bottom into a percentage from the top: (1080 - 301) * 100 /
     * 1080 ≈ 72.1.
     */
    private float getGaugeOffset(int usedHeight, int resolution) {
        return (float)(resolution - usedHeight) * 100 / resolution;
    }

    private TelemetryPosition createGauge(float x, float y, long id, TelemetryGaugeType type) {
        TelemetryPosition gauge = new TelemetryPosition();
        gauge.setType(type);
        gauge.setMetaInfoId(id);
        gauge.setGaugeX(x);
        gauge.setGaugeY(y);
        return gauge;
    }

    /**
     * Renders all six bitmaps at the given height but passes only the requested type to the view;
     * the others are discarded.
     */
    public void renderGauge(final TelemetryGaugeType type, final int height) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                TelemetrySettings settings = getTelemetrySettings();
                TelemetryBitmapGenerator generator = new TelemetryBitmapGenerator(App.getInstance(), settings, height, new TelemetryBitmapGenerator.TelemetryBitmapsCallback() {
                    @Override
                    public void onBitmapsReady(Bitmap distance, Bitmap altitude,
                                               Bitmap elevation, Bitmap maxSpeed,
                                               Bitmap dateTime, Bitmap speedometer) {
                        switch (type) {
                            case DISTANCE:
                                view.showGaugeBitmap(distance, TelemetryGaugeType.DISTANCE);
                                break;
                            case ALTITUDE:
                                view.showGaugeBitmap(altitude, TelemetryGaugeType.ALTITUDE);
                                break;
                            case ELEVATION:
                                view.showGaugeBitmap(elevation, TelemetryGaugeType.ELEVATION);
                                break;
                            case MAX_SPEED:
                                view.showGaugeBitmap(maxSpeed, TelemetryGaugeType.MAX_SPEED);
                                break;
                            case DATE_TIME:
                                view.showGaugeBitmap(dateTime, TelemetryGaugeType.DATE_TIME);
                                break;
                            case SPEEDOMETER:
                                view.showGaugeBitmap(speedometer, TelemetryGaugeType.SPEEDOMETER);
                                break;
                        }
                    }
                });
                generator.update(0.1, 0.1, 0.1, 0.0f, System.currentTimeMillis());
            }
        });
    }

    public TelemetrySettings getTelemetrySettings() {
        return settingsStore.getTelemetrySettings();
    }

    public boolean isFirstTimeTelemetryEdit() {
        return settingsStore.isFirstTimeTelemetryEdit();
    }

    public void setFirstTimeTelemetryEdit(boolean enabled) {
        settingsStore.setFirstTimeTelemetryEdit(enabled);
    }

    /**
     * Index map: 0 date-time, 1 speedometer, 2 elevation, 3 altitude, 4 track route. Each flips
     * the value read once above and returns the setter's result; any other index changes nothing
     * and returns false.
     */
    public boolean toggleGauge(int index) {
        TelemetrySettings settings = settingsStore.getTelemetrySettings();
        switch (index) {
            case 0:
                return settingsStore.setDateTimeEnabled(!settings.isDateTimeEnabled());
            case 1:
                return settingsStore.setSpeedometerEnabled(!settings.isSpeedometerEnabled());
            case 2:
                return settingsStore.setElevationEnabled(!settings.isElevationEnabled());
            case 3:
                return settingsStore.setAltitudeEnabled(!settings.isAltitudeEnabled());
            case 4:
                return settingsStore.setTrackRouteEnabled(!settings.isTrackRouteEnabled());
        }
        return false;
    }

    /**
     * Only rows already stored for the video are updated, so a video whose gauges were never
     * generated saves nothing. Stored types missing from the list keep their old position.
     */
    public void saveGaugePositions(final String videoPath, final List<LiveTelemetryData> gauges) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MetaInfo metaInfo = telemetryDao.getByVideoPath(videoPath);
                if (metaInfo != null) {
                    List<TelemetryPosition> positions = gaugeDao.queryByMetaInfoId(metaInfo.getId());
                    for (TelemetryPosition gauge : positions) {
                        LiveTelemetryData data = findGaugeData(gauge.getType(), gauges);
                        if (data != null) {
                            gauge.setGaugeX(data.getGaugeStartX());
                            gauge.setGaugeY(data.getGaugeStartY());
                            gaugeDao.update(gauge);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the first entry of the given type, or null if none matches; a null type never
     * matches.
     */
    private LiveTelemetryData findGaugeData(TelemetryGaugeType type, List<LiveTelemetryData> dataList) {
        LiveTelemetryData result = null;
        for (LiveTelemetryData data : dataList) {
            if (type != null && type.equals(data.getType())) {
                result = data;
                break;
            }
        }
        return result;
    }
}
