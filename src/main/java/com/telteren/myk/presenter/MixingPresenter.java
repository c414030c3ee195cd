/*
 * Mixes a recorded video and an optional audio track into one file with ffmpeg, then moves the
 * result into the mixes storage and navigates to the player or back. There are two entry points.
 * startMixing builds an automatic command and may align the audio by stored start dates or by
 * QR-coded frames pulled from the video. startManualMixing uses the trims, offset and volumes
 * given to the constructor. Both read meta info and gauge positions on a background executor,
 * render a watermark unless it is disabled, optionally prepare telemetry charts, and then launch
 * an ffmpeg task whose callbacks run on the UI executor. Success, error and user cancellation meet
 * in three synchronized handlers gated by the finishing and cancelDialogOpen flags, and while the
 * host is paused the outcome is stored and replayed by setPaused(false).
 */
package com.telteren.myk.presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.Pair;

import com.telteren.myk.App;
import com.telteren.myk.BackgroundExecutor;
import com.telteren.myk.MainThreadBus;
import com.telteren.myk.R;
import com.telteren.myk.event.MixingCompleteEvent;
import com.telteren.myk.event.TempFileDeletedEvent;
import com.telteren.myk.db.AppDatabase;
import com.telteren.myk.db.MetaInfo;
import com.telteren.myk.db.MetaInfoDao;
import com.telteren.myk.db.TelemetryPosition;
import com.telteren.myk.db.TelemetryPositionDao;
import com.telteren.myk.model.AppSettings;
import com.telteren.myk.model.LiveTelemetryData;
import com.telteren.myk.model.LocalMediaFile;
import com.telteren.myk.model.State;
import com.telteren.myk.model.TelemetryParams;
import com.telteren.myk.model.TelemetrySettings;
import com.telteren.myk.storage.MediaStorage;
import com.telteren.myk.util.AppConstants;
import com.telteren.myk.util.BitmapSaver;
import com.telteren.myk.util.FfmpegCommandBuilder;
import com.telteren.myk.util.FragmentNavigator;
import com.telteren.myk.util.ManualFfmpegCommandBuilder;
import com.telteren.myk.util.MediaInfoUtils;
import com.telteren.myk.util.QrCodeHelper;
import com.telteren.myk.util.RemoteConfigFlags;
import com.telteren.myk.util.TelemetryChartPreparer;
import com.telteren.myk.util.VideoPreferencesStore;
import com.telteren.myk.util.WatermarkRenderer;
import com.telteren.myk.view.PlaybackView;
import com.prilevex.ffmpeg.listener.ProgressListener;
import com.prilevex.ffmpeg.task.FFMpegExecutors;
import com.prilevex.ffmpeg.task.FFMpegTask;
import com.prilevex.ffmpeg.task.TaskToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneOffset;

import timber.log.Timber;

/**
 * Most mutable fields are written by the background run and read later by the ffmpeg listeners and
 * the dialog handlers, so one instance carries the state of one mix from start to navigation.
 */
public class MixingPresenter {

    private final PlaybackView view;
    private final Context context;

    private final LocalMediaFile videoFile;
    private final LocalMediaFile audioFile;

    private final AppDatabase database;
    private final MediaStorage fileStore;
    private final VideoPreferencesStore settingsManager;
    private final AppSettings settings;
    private final MainThreadBus eventBus;
    /**
     * Builder for the automatic path. Its inputs are ordered video first, audio second, watermark
     * third. prepareWatermark may set the centre overlay on both builders, whichever path is
     * running.
     */
    private final FfmpegCommandBuilder ffmpegCommand;
    /**
     * Builder for the manual path, filled by startManualMixing and startManualMixingProcess. It
     * takes trims, offset and volumes instead of seek strings.
     */
    private final ManualFfmpegCommandBuilder manualFfmpegCommand;

    private final MetaInfoDao metaInfoDao;
    /**
     * Source of the stored gauge positions, queried by meta info id in createGauges.
     */
    private final TelemetryPositionDao gaugeDao;

    private final TelemetrySettings telemetrySettings;

    /**
     * Loaded at the start of each run by video path. It may stay null, and then gauges, date sync
     * and telemetry charts are all skipped.
     */
    private MetaInfo videoMetaInfo;
    /**
     * Temp file created right before ffmpeg is launched. handleSuccess moves it into the mixes
     * storage.
     */
    private File outputFile;
    /**
     * Stays null when the watermark is disabled, so handleSuccess deletes it only when it was set.
     */
    private File watermarkFile;
    /**
     * Written only by prepareAudio. applySyncTimes reads it, which is safe from null there because
     * it runs only after both meta infos were checked.
     */
    private MetaInfo audioMetaInfo;

    /**
     * Token of the frame-extraction task started by prepareAudio. setCanceled cancels it when it
     * is set.
     */
    private TaskToken advancedSyncTask;
    /**
     * Token of the main mixing task, set by either mixing process and cancelled by setCanceled.
     */
    private TaskToken mixingTask;
    /**
     * Recreated on each start. It collects device, dimension, duration and size, then the
     * preparation and mix times in whole seconds, and is passed to view.logMixingStats on success.
     */
    private Bundle stats;

    /**
     * Both messages are resolved once in the constructor, and the failure paths pass one of them
     * to onMixingError.
     */
    private final String mixingFailedMessage;
    private final String telemetryFailedMessage;

    /**
     * Bound to the main looper. onMixingError can be reached from the background runnable or the
     * telemetry callback, so dialog work is posted here.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Built lazily on the first cancelMixing call and reused for later calls.
     */
    private AlertDialog cancelDialog;

    /**
     * Holds the navigation to run once the host resumes. Only one is kept, so a later assignment
     * replaces an earlier one. setPaused(false) runs it and clears it.
     */
    private State pendingNavigation;
    private boolean userCanceled;
    /**
     * hasError and hasSucceeded record an outcome reached while the cancel dialog was open, so
     * that setCanceled(false) can replay it.
     */
    private boolean hasError;
    private boolean hasSucceeded;
    /**
     * Changed only through setPaused. onPause and onResume leave it alone.
     */
    private boolean isPaused;
    /**
     * Milliseconds by which the telemetry window is moved from the stored video start. It stays
     * zero unless applySyncTimes runs before the await in startMixing.
     */
    private long videoStartOffset;

    /**
     * True while the cancel dialog is up. Success and error also claim it, so no cancel dialog
     * opens after an outcome has been handled.
     */
    private AtomicBoolean cancelDialogOpen = new AtomicBoolean(false);
    /**
     * Gate that lets one of success, error or cancel act at a time. It is released again when a
     * success must wait for the dialog, or when the user declines to cancel before any outcome.
     */
    private AtomicBoolean finishing = new AtomicBoolean(false);
    /**
     * Wall-clock start of the run. The stats store elapsed time divided by 1000 with integer
     * division, so 4999 ms records as 4.
     */
    private long startTime;

    /**
     * Released exactly once per run: directly when there is no audio, at the end of prepareAudio,
     * or from the advanced-sync task's error or success listener. A CountDownLatch cannot be
     * reset, so it only blocks during the first startMixing on this instance.
     */
    private CountDownLatch audioReady;

    /**
     * These five values are used only by startManualMixingProcess. trimStartMillis and
     * audioOffsetMillis are unboxed there, the other three are passed on boxed.
     */
    private Long trimStartMillis;
    private Long trimEndMillis;
    private Long audioOffsetMillis;
    private Float videoVolume;
    private Float audioVolume;

    /**
     * Only stores inputs and builds helpers; no work starts until one of the two start methods is
     * called. The context comes from the view, and audioFile may be null.
     */
    public MixingPresenter(PlaybackView view,
                           LocalMediaFile videoFile,
                           LocalMediaFile audioFile,    // optional
                           TelemetrySettings telemetrySettings,
                           Long trimStartMillis,
                           Long trimEndMillis,
                           Long audioOffsetMillis,
                           Float videoVolume,
                           Float audioVolume) {
        this.view = view;
        this.context = view.getContext();

        this.videoFile = videoFile;
        this.audioFile = audioFile;
        this.telemetrySettings = telemetrySettings;
        this.trimStartMillis = trimStartMillis;
        this.trimEndMillis = trimEndMillis;
        this.audioOffsetMillis = audioOffsetMillis;
        this.videoVolume = videoVolume;
        this.audioVolume = audioVolume;

        // The database is shared through getInstance. Both DAOs below are taken from it once and
        // used from background threads during the run.
        this.database = AppDatabase.getInstance(context);
        this.fileStore = new MediaStorage(context);
        this.settingsManager = new VideoPreferencesStore(context);
        // deleteTempFiles reads isDeleteTempVideoFiles from this settings object after a
        // successful mix.
        this.settings = settingsManager.getAppSettings();
        this.eventBus = MainThreadBus.getInstance();
        this.ffmpegCommand = new FfmpegCommandBuilder();
        this.manualFfmpegCommand = new ManualFfmpegCommandBuilder();
        this.metaInfoDao = database.metaInfoDao();
        this.gaugeDao = database.telemetryPositionDao();
        this.mixingFailedMessage = context.getString(R.string.mixing_failed_error_message);
        this.telemetryFailedMessage = context.getString(R.string.mixing_telemetries_failed_message);

        audioReady = new CountDownLatch(1);
    }

    /**
     * Manual variant: the audio and video start times and the watermark position come from the
     * constructor, and no advanced sync runs. The mix itself starts in startManualMixingProcess,
     * either directly or after chart preparation.
     */
    public void startManualMixing() {
        // startTime and stats are reset on the calling thread before the background work is
        // queued, so the recorded preparation time includes the queueing.
        startTime = System.currentTimeMillis();
        stats = new Bundle();
        stats.putString("device_model", Build.MANUFACTURER + " " + Build.MODEL);

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Timber.i("MixingPresenter => startManualMixing()");
                // A null result does not stop the manual path, unlike startMixing with no audio.
                // It only leaves the gauges empty and skips the telemetry charts.
                videoMetaInfo = metaInfoDao.getByVideoPath(videoFile.getFilePath());

                // Get final video dimensions
                Pair<Integer, Integer> widthAndHeight = MediaInfoUtils.getVideoSize(new File(videoFile.getFilePath()));
                // Without a readable size nothing can be scaled, so the run ends here with the
                // generic failure message, before any watermark or output file exists.
                if (widthAndHeight == null) {
                    Timber.i("startManualMixing() => %s : video size is null", videoFile.getFilePath());
                    onMixingError(mixingFailedMessage);
                    return;
                }

                // Create gauges
                List<LiveTelemetryData> gauges = createGauges(widthAndHeight.first, widthAndHeight.second);
                // The list may be empty when there is no meta info or no stored positions. The
                // builder receives it either way.
                manualFfmpegCommand.setTelemetryData(gauges);
                // Only the height (second) is passed as the video size, the same as on the
                // automatic path.
                manualFfmpegCommand.setVideoSize(widthAndHeight.second);

                // Create watermark
                RemoteConfigFlags remoteConfigFlags = new RemoteConfigFlags();
                // The watermark is skipped when either isWatermarkDisabled, which is backed by the
                // in-app billing flag, or the remote flag says so.
                if (!isWatermarkDisabled() && !remoteConfigFlags.isWatermarksDisabled()) {
                    watermarkFile = prepareWatermark(widthAndHeight);
                    // prepareWatermark returns null only after it has already called
                    // onMixingError, so returning here ends the run without a second report.
                    if (watermarkFile == null) {
                        // the error has already been reported
                        return;
                    }
                    manualFfmpegCommand.setWatermarkPath(watermarkFile.getAbsolutePath());
                }

                // Collecting mixing stats
                stats.putString("video_dimension",
                        String.format(Locale.ENGLISH, "%s/%s", widthAndHeight.first,
                                widthAndHeight.second));
                stats.putString("video_duration", videoFile.getDuration());
                stats.putString("video_size", String.valueOf(videoFile.getSize()));

                // Check if telemetry settings enabled and prepare data
                if (telemetrySettings == null || videoMetaInfo == null) {
                    Timber.i(
                            "startMixing() => telemetry data is null == %s",
                            telemetrySettings == null
                    );
                    startManualMixingProcess();
                } else {
                    Timber.i("startMixing() => telemetry enabled, going to prepare data");
                    final TelemetryParams params;
                    {
                        // On this path the window is the stored start and end dates unchanged,
                        // while startMixing shifts both by videoStartOffset.
                        params = new TelemetryParams();
                        params.setMetaInfoId(videoMetaInfo.getId());
                        params.setVideoStartDate(videoMetaInfo.getVideoStartDate());
                        params.setVideoEndDate(videoMetaInfo.getVideoEndDate());
                        params.setVideoDuration(videoFile.getDurationInMillis());
                        params.setVideoHeight(widthAndHeight.second);
                    }

                    // onComplete passes six rendered overlay paths into the manual builder and
                    // then starts the mix. onFailure ends the run with the telemetry message, and
                    // no mix starts.
                    new TelemetryChartPreparer(
                            context,
                            telemetrySettings,
                            params,
                            new TelemetryChartPreparer.TelemetryCallback() {
                                @Override
                                public void onComplete(String distancePath,
                                                       String altitudePath,
                                                       String elevationPath,
                                                       String maxSpeedPath,
                                                       String dateTimePath,
                                                       String speedometerPath) {
                                    manualFfmpegCommand.setDistancePath(distancePath);
                                    manualFfmpegCommand.setAltitudePath(altitudePath);
                                    manualFfmpegCommand.setElevationPath(elevationPath);
                                    manualFfmpegCommand.setMaxSpeedPath(maxSpeedPath);
                                    manualFfmpegCommand.setDateTimePath(dateTimePath);
                                    manualFfmpegCommand.setSpeedometerPath(speedometerPath);

                                    Timber.i(
                                            "onPreparationComplete() => " +
                                                    "telemetry data preparation succeed"
                                    );

                                    startManualMixingProcess();
                                }

                                @Override
                                public void onFailure() {
                                    Timber.i(
                                            "onPreparationFailed() =>" +
                                                    " telemetry data preparation failed"
                                    );
                                    onMixingError(telemetryFailedMessage);
                                }
                            }
                    ).start();
                }
            }
        });
    }

    /**
     * Converts each stored gauge position into a LiveTelemetryData in pixels. For example, width
     * 1920 and gaugeX 25 give a start x of 480, and height 1080 and gaugeY 10 give 108. It returns
     * an empty list when the meta info or a dimension is null, or when the query returns null.
     */
    private List<LiveTelemetryData> createGauges(Integer finalWidth, Integer finalHeight) {
        List<LiveTelemetryData> gauges = new ArrayList<>();
        // Adding positions of gauges
        final MetaInfo metaInfo = this.videoMetaInfo;
        if (metaInfo != null && finalWidth != null && finalHeight != null) {
            final List<TelemetryPosition> telemetryPositions = gaugeDao.queryByMetaInfoId(metaInfo.getId());

            if (telemetryPositions != null) {
                for (final TelemetryPosition gaugePosition : telemetryPositions) {
                    final LiveTelemetryData telemetryData = new LiveTelemetryData();
                    telemetryData.setType(gaugePosition.type);

                    // positions are stored as percentages of the video size
                    if (gaugePosition.getGaugeX() != 0f && gaugePosition.getGaugeY() != 0f) {
                        telemetryData.setGaugeStartX(finalWidth * gaugePosition.getGaugeX() / 100f);
                        telemetryData.setGaugeStartY(finalHeight * gaugePosition.getGaugeY() / 100f);
                    }
                    gauges.add(telemetryData);
                }
            }
        }
        return gauges;
    }

    /**
     * Automatic mix. The steps run in a fixed order: gauges, video input, audio preparation, wait
     * on the latch, watermark, telemetry, ffmpeg. Telemetry must come after the wait, because the
     * window uses videoStartOffset, which applySyncTimes sets during audio preparation.
     */
    public void startMixing() {
        Timber.i("startMixing() => start mixing called");

        startTime = System.currentTimeMillis();
        stats = new Bundle();
        stats.putString("device_model", Build.MANUFACTURER + " " + Build.MODEL);

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Get telemetry data
                videoMetaInfo = metaInfoDao.getByVideoPath(videoFile.getFilePath());
                // Missing meta info alone does not stop this path. An audio file still gives
                // something to mix, so the run fails only when both are missing.
                if (videoMetaInfo == null) {
                    Timber.i(
                            "startMixing() => video %s => videoMetaInfoEntity is null", videoFile.getFilePath()
                    );
                    if (audioFile == null) {
                        Timber.i(
                                "startMixing() => videoMetaInfoEntity is null and audio is null" +
                                        " - no sense to continue, nothing to mix"
                        );
                        onMixingError(mixingFailedMessage);
                        return;
                    }
                }
                // Get final video dimensions
                Pair<Integer, Integer> widthAndHeight = MediaInfoUtils.getVideoSize(new File(videoFile.getFilePath()));
                if (widthAndHeight == null) {
                    Timber.i("startMixing() => %s : video size is null", videoFile.getFilePath());
                    onMixingError(mixingFailedMessage);
                    return;
                }

                // Create gauges
                final List<LiveTelemetryData> gauges = createGauges(
                        widthAndHeight.first,
                        widthAndHeight.second
                );
                ffmpegCommand.setTelemetryData(gauges);

                Timber.i("startMixing() => video Duration is %s", videoFile.getDuration());

                // Collecting mixing stats
                stats.putString("video_dimension",
                        String.format(Locale.ENGLISH, "%s/%s", widthAndHeight.first,
                                widthAndHeight.second));
                stats.putString("video_duration", videoFile.getDuration());
                stats.putString("video_size", String.valueOf(videoFile.getSize()));

                // Add input file and trim it if needed
                ffmpegCommand.setInputPath(videoFile.getFilePath());
                // The video seek starts at zero. applySyncTimes may overwrite it before the
                // command is built.
                ffmpegCommand.setStartTime("00:00:00.000");
                ffmpegCommand.setVideoSize(widthAndHeight.second);

                // Trim audio if needed and set required params to audio command
                if (audioFile == null || audioFile.getFilePath().isEmpty()) {
                    audioReady.countDown();
                } else {
                    // prepareAudio counts the latch down itself on every branch except advanced
                    // sync. There the frame task's error or success listener does it, after
                    // applySyncTimes has run.
                    prepareAudio();
                }

                // Wait audio command ready
                try {
                    // Blocks this background thread until the audio and video seeks are final. An
                    // interrupt is only printed, and the run goes on with whatever seeks were set
                    // so far.
                    audioReady.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Create watermark
                RemoteConfigFlags remoteConfigFlags = new RemoteConfigFlags();
                if (!isWatermarkDisabled() && !remoteConfigFlags.isWatermarksDisabled()) {
                    watermarkFile = prepareWatermark(widthAndHeight);
                    if (watermarkFile == null) {
                        // the error has already been reported
                        return;
                    }
                    // The watermark PNG becomes the third input, after the video and the audio.
                    ffmpegCommand.setThirdInputPath(watermarkFile.getAbsolutePath());
                }

                // Check if telemetry settings enabled and prepare data
                if (telemetrySettings == null || videoMetaInfo == null) {
                    Timber.i(
                            "startMixing() => telemetry data is null == %s",
                            telemetrySettings == null
                    );
                    startMixingProcess();
                } else {
                    Timber.i("startMixing() => telemetry enabled, going to prepare data");
                    final TelemetryParams params;
                    {
                        params = new TelemetryParams();
                        params.setMetaInfoId(videoMetaInfo.getId());
                        // For example, a stored start of 1000000, an offset of 9400 and a duration
                        // of 60000 give a window from 1009400 to 1069400 ms, which matches the
                        // part of the video left after the sync trim.
                        params.setVideoStartDate(
                                videoMetaInfo.getVideoStartDate() + videoStartOffset
                        );
                        params.setVideoEndDate(
                                videoMetaInfo.getVideoStartDate() +
                                        videoStartOffset +
                                        videoFile.getDurationInMillis()
                        );
                        params.setVideoDuration(videoFile.getDurationInMillis());
                        params.setVideoHeight(widthAndHeight.second);
                    }

                    new TelemetryChartPreparer(
                            context,
                            telemetrySettings,
                            params,
                            new TelemetryChartPreparer.TelemetryCallback() {
                                @Override
                                public void onComplete(String distancePath,
                                                       String altitudePath,
                                                       String elevationPath,
                                                       String maxSpeedPath,
                                                       String dateTimePath,
                                                       String speedometerPath) {
                                    ffmpegCommand.setDistancePath(distancePath);
                                    ffmpegCommand.setAltitudePath(altitudePath);
                                    ffmpegCommand.setElevationPath(elevationPath);
                                    ffmpegCommand.setMaxSpeedPath(maxSpeedPath);
                                    ffmpegCommand.setDateTimePath(dateTimePath);
                                    ffmpegCommand.setSpeedometerPath(speedometerPath);

                                    Timber.i(
                                            "onPreparationComplete() => " +
                                                    "telemetry data preparation succeed"
                                    );

                                    startMixingProcess();
                                }

                                @Override
                                public void onFailure() {
                                    Timber.i(
                                            "onPreparationFailed() =>" +
                                                    " telemetry data preparation failed"
                                    );
                                    onMixingError(telemetryFailedMessage);
                                }
                            }
                    ).start();
                }
            }
        });
    }

    /**
     * Adds the audio as the second input, starting at zero, and then chooses a sync mode. Sync
     * applies only when both meta infos exist and describe the same recording, meaning the same id
     * or the same audio path. Archived video goes through QR frame analysis, other video through
     * date sync with no trim. In any other case both streams start at zero.
     */
    private void prepareAudio() {
        audioMetaInfo = metaInfoDao.getByAudioPath(audioFile.getFilePath());
        ffmpegCommand.setSecondInputPath(audioFile.getFilePath());
        ffmpegCommand.setSecondStartTime("00:00:00.000");

        if (videoMetaInfo != null && audioMetaInfo != null) {
            if (videoMetaInfo.getId() == audioMetaInfo.getId() ||
                    audioMetaInfo.getAudioPath().equals(videoMetaInfo.getAudioPath())
            ) {
                if (videoMetaInfo.isArchived()) {
                    // Default window for frame extraction. When the video is locked the window
                    // follows the revision instead: revision 12 gives from 7 and to 13, and
                    // revision 3 gives from 0 because of the Math.max clamp.
                    long from = 0L;
                    long to = 10L;
                    if (videoMetaInfo.isLocked()) {
                        from = Math.max(videoMetaInfo.getRevision() - 5, 0);
                        to = videoMetaInfo.getRevision() + 1;
                    }

                    Timber.i(
                            "prepareAudio() => advanced sync => going to get frames" +
                                    " between: %s to %s seconds",
                            from, to
                    );
                    // Temp directory for the extracted frames. Both the error and the success
                    // listener delete it before releasing the latch.
                    final String framesDirectory = fileStore.createTempDirectoryPath("adv_sync_");
                    // from is reassigned above, so it is not effectively final. It is copied into
                    // this final local so the success listener can capture it.
                    final long framesStart = from;
                    // This local String shadows the builder field of the same name. Inside this
                    // branch ffmpegCommand is the command text, while applySyncTimes still writes
                    // to the field. The frame rate of 5 is what analyzeAdvancedSyncFrames assumes
                    // when it maps a frame index to 0.2 s steps.
                    final String ffmpegCommand = String.format(
                            "ffmpeg -i %s -ss %s -t %s -vf fps=%s %s",
                            videoMetaInfo.getVideoPath(), from, to, 5, framesDirectory + "frame%04d.bmp"
                    );
                    // In this command from goes to -ss as the start and to goes to -t as a length
                    // in seconds, so revision 12 reads 13 s of video starting at 7 s.
                    Timber.i("prepareAudio() => advanced sync ffmpeg command: %s", ffmpegCommand);
                    advancedSyncTask =
                            new FFMpegTask()
                                    .onStart(new FFMpegTask.StartListener() {
                                        @Override
                                        public void onStart() {
                                            Timber.i("prepareAudio() => advanced sync started");
                                        }
                                    })
                                    .onError(new FFMpegTask.ErrorListener() {
                                        @Override
                                        public void onError(int returnCode, String message) {
                                            Timber.i("prepareAudio() => advanced sync failed: %s",
                                                    message);
                                            Timber.i("prepareAudio() => going to start with usual sync");
                                            // If extraction fails, the code falls back to date
                                            // sync with the stored start date and no trim, and the
                                            // mix still goes on.
                                            applySyncTimes(videoMetaInfo.getVideoStartDate(), 0L);
                                            fileStore.deleteDirectory(framesDirectory);
                                            audioReady.countDown();
                                        }
                                    })
                                    .onSuccess(new FFMpegTask.SuccessListener() {
                                        @Override
                                        public void onSuccess() {
                                            Timber.i("prepareAudio() => advanced sync succeed");
                                            // When a QR frame is found, analyzeAdvancedSyncFrames
                                            // has already called applySyncTimes with the corrected
                                            // start date and trim. Otherwise the same fallback as
                                            // on error runs.
                                            if (analyzeAdvancedSyncFrames(framesDirectory, framesStart)) {
                                                view.logQrFoundDuringMix();
                                                Timber.i("prepareAudio() => analyzeAdvancedSyncFrames succeed");
                                            } else {
                                                Timber.i("prepareAudio() => analyzeAdvancedSyncFrames failed, going to start with usual sync");
                                                applySyncTimes(videoMetaInfo.getVideoStartDate(), 0L);
                                            }
                                            fileStore.deleteDirectory(framesDirectory);
                                            audioReady.countDown();
                                        }
                                    })
                                    .onProgress(new ProgressListener() {
                                        // Extraction progress is ignored; only the mixing task
                                        // reports progress to the view.
                                        @Override
                                        public void onProgress(int progress) {

                                        }
                                    })
                                    .command(ffmpegCommand)
                                    .execute(BackgroundExecutor.getInstance());
                    // This return skips the countdown at the end of the method, leaving the
                    // release to the task listeners. Without it the latch would open before the
                    // sync times are known.
                    return;
                } else {
                    // The video is not archived, so plain date sync runs with the stored start and
                    // no trim.
                    applySyncTimes(videoMetaInfo.getVideoStartDate(), 0L);
                }
            }
        }

        audioReady.countDown();
    }

    /**
     * Decodes the extracted frames in path order. The zero-padded frame names make that the same
     * as frame order. The first frame whose QR code yields a timestamp sets the sync: with
     * framesStart 7 and a hit at index 3, the frame time is (7 + 0.6) * 1000 = 7600 ms. The video
     * start becomes timestamp - 7600, and the trim becomes 12600. It returns false when no frame
     * decodes, and the caller then falls back to date sync.
     */
    private boolean analyzeAdvancedSyncFrames(String framesDirectory, long framesStart) {
        final QrCodeHelper qrCodeHelper = new QrCodeHelper();
        final File[] files = new File(framesDirectory).listFiles();

        Arrays.sort(files);
        Timber.i("analyzeAdvancedSyncFrames() => number of files/frames are: %s", files.length);
        for (int i = 0; i < files.length; i++) {
            final Bitmap mBitmap = BitmapFactory.decodeFile(files[i].getAbsolutePath());
            final Long verifiedQrCodeTimestamp = qrCodeHelper.decodeQrCode(mBitmap, "Myk_");
            if (verifiedQrCodeTimestamp != null) {
                Timber.i("analyzeAdvancedSyncFrames() => verified QR code = %s and the path is: %s",
                        verifiedQrCodeTimestamp, files[i].getAbsolutePath()
                );

                // Index i maps to 0.2 s steps, matching the fps=5 in the command. The cast
                // truncates the floating result toward zero.
                final long firstVerifiedFrameTimeInMillis = (long) ((framesStart + (i * 0.2)) * 1000);
                final long correctVideoStartDate = verifiedQrCodeTimestamp - firstVerifiedFrameTimeInMillis;
                // The trim runs 5000 ms past the QR frame, so the frames showing the code are cut
                // from the start of the mix.
                final long trimLengthMillis = firstVerifiedFrameTimeInMillis + 5000; // add additional 5 seconds

                Timber.i(
                        "analyzeAdvancedSyncFrames() => " +
                                "firstVerifiedFrameTimeInMillis = %s, " +
                                "correctVideoStartDate = %s, " +
                                "trimLengthMillis = %s",
                        firstVerifiedFrameTimeInMillis,
                        correctVideoStartDate,
                        trimLengthMillis
                );

                applySyncTimes(correctVideoStartDate, trimLengthMillis);
                return true;
            }
        }
        return false;
    }

    /**
     * Aligns audio and video by their absolute start dates and writes the seek times of both
     * inputs into the builder. Only called from prepareAudio once both meta infos are known to be
     * non-null. The later-starting stream is skipped by the trim only; the earlier one is skipped
     * by the gap plus the trim. Example: audio starts at 1000, video at 4000, trim 9400 gives an
     * audio seek of 3000 + 9400 = 12400 ms and a video seek of 9400 ms. Swapping the dates swaps
     * the seeks. A zero start date on either side leaves both seeks at zero, apart from the audio
     * shift.
     */
    private void applySyncTimes(final long correctVideoStartDate, final long trimLengthMillis) {
        // Both values are milliseconds. additionalSeconds ends up as the audio seek and
        // throughHelper as the video seek, and both stay zero unless both start dates are
        // positive.
        long additionalSeconds = 0L;
        long throughHelper = 0L;

        // Everything by default is zero but if the audio start date and correct video start date are not 0
        if (audioMetaInfo.getAudioStartDate() > 0L && correctVideoStartDate > 0L) {

            // If the correct video start date is greater than audio start date (Positive)
            if (correctVideoStartDate > audioMetaInfo.getAudioStartDate()) {
                throughHelper = trimLengthMillis;
                additionalSeconds = (correctVideoStartDate - audioMetaInfo.getAudioStartDate()) + throughHelper;
            } else {

                // if audio start date is greater than correct video start date (negative)
                additionalSeconds = trimLengthMillis;
                throughHelper = (audioMetaInfo.getAudioStartDate() - correctVideoStartDate) + trimLengthMillis;
            }
        }

        // the audio shift is added to the audio start and to the video offset, but not to the video trim
        additionalSeconds += videoMetaInfo.getAudioShiftFromOriginChapter();

        // startMixing uses videoStartOffset to move the telemetry window. It is written before
        // audioReady is counted down, so the code after the await sees the final value.
        videoStartOffset = videoMetaInfo.getAudioShiftFromOriginChapter() + throughHelper;

        // The seek is turned into a time of day at UTC, so a value of 86400000 ms or more wraps
        // around. For example, 90000000 ms keeps only the 01:00:00 part.
        String audioStartTime = "00:00:00.000";
        if (additionalSeconds > 0L) {
            audioStartTime = Instant.ofEpochMilli(
                    additionalSeconds
            ).atZone(ZoneOffset.UTC).toLocalTime().format(AppConstants.timeMillisFormat);
        }

        String videoStartTime = "00:00:00.000";
        // trimming the video from the beginning, if there is any delta between the audio and the video
        if (throughHelper > 0L) {
            // Should be positive
            videoStartTime = Instant.ofEpochMilli(
                    throughHelper
            ).atZone(ZoneOffset.UTC).toLocalTime().format(AppConstants.timeMillisFormat);
        }

        // The second input is the audio and the first is the video, matching the order set in
        // startMixing and prepareAudio.
        ffmpegCommand.setSecondStartTime(audioStartTime);
        ffmpegCommand.setStartTime(videoStartTime);
    }

    /**
     * Creates the temp output and sets the duration to the full source length. It then builds the
     * command and launches ffmpeg on the background executor, with every listener posted through
     * the UI executor.
     */
    private void startMixingProcess() {
        Timber.i("startMixingProcess() => going to mix all together");
        stats.putString(
                "mix_preparation",
                String.valueOf(
                        ((System.currentTimeMillis() -
                                startTime) / 1000)
                )
        );
        outputFile = fileStore.createMixTempFile();
        ffmpegCommand.setOutputPath(outputFile.getAbsolutePath());

        // The duration is the whole source video length in milliseconds. It is not reduced by the
        // video seek that applySyncTimes may have set.
        long outputDuration = videoFile.getDurationInMillis();
        Timber.i("startMixingProcess() => Video Output duration %s", outputDuration);
        // Uses the same time-of-day formatting as applySyncTimes, so 95500 ms becomes the
        // 00:01:35.500 time of day before formatting.
        final String outDurationTime = Instant.ofEpochMilli(
                outputDuration
        ).atZone(ZoneOffset.UTC).toLocalTime().format(AppConstants.timeMillisFormat);

        ffmpegCommand.setDuration(outDurationTime);

        String command = ffmpegCommand.buildCommand();
        Timber.i("ffmpeg command: %s", command);
        mixingTask = new FFMpegTask()
                .onStart(new FFMpegTask.StartListener() {
                    @Override
                    public void onStart() {
                        view.showMixingStarted();
                    }
                }, FFMpegExecutors.UI_EXECUTOR)
                .onError(new FFMpegTask.ErrorListener() {
                    @Override
                    public void onError(int i, String s) {
                        Timber.i("startMixing() => failed to mix: %s", s);
                        // Return code 2 is only logged, with no error dialog. Any other code ends
                        // the run through onMixingError, which respects the finishing gate.
                        if (i != 2) {
                            onMixingError(mixingFailedMessage);
                        }
                    }
                }, FFMpegExecutors.UI_EXECUTOR)
                .onSuccess(new FFMpegTask.SuccessListener() {
                    @Override
                    public void onSuccess() {
                        // The view gets a final 100 before the stats are logged, whatever the last
                        // reported progress was. Then onMixingSuccess decides whether to finish
                        // now or wait for the cancel dialog.
                        view.logTelemetryAndShowProgress(100);
                        stats.putString(
                                "mix_duration",
                                String.valueOf(
                                        ((System.currentTimeMillis() -
                                                startTime) / 1000)
                                )
                        );
                        view.logMixingStats(stats);
                        onMixingSuccess();
                    }
                }, FFMpegExecutors.UI_EXECUTOR)
                .onProgress(new ProgressListener() {
                    @Override
                    public void onProgress(int progress) {
                        final int currentProgress;
                        // Values above 100 are clamped to 100, and lower values, including
                        // negatives, pass through unchanged.
                        if (progress > 100) {
                            currentProgress = 100;
                        } else {
                            currentProgress = progress;
                        }
                        view.showMixingProgress(currentProgress);
                    }
                }, FFMpegExecutors.UI_EXECUTOR)
                .command(command)
                .execute(BackgroundExecutor.getInstance());
    }

    /**
     * Manual counterpart of startMixingProcess. It creates the temp output, copies the video path,
     * duration, trims, audio offset and volumes into the manual builder, and launches ffmpeg with
     * the same listener handling.
     */
    private void startManualMixingProcess() {
        outputFile = fileStore.createMixTempFile();
        stats.putString("mix_preparation", String.valueOf(
                ((System.currentTimeMillis() - startTime) / 1000))
        );
        // Filling settings
        manualFfmpegCommand.setOutputPath(outputFile.getAbsolutePath());
        // The millisecond duration is widened to double for the builder. For example, 60000
        // becomes 60000.0.
        double outputDuration = videoFile.getDurationInMillis();
        manualFfmpegCommand.setVideoDuration(outputDuration);
        manualFfmpegCommand.setVideoInputPath(videoFile.getFilePath());
        // trimStartMillis and audioOffsetMillis are unboxed here, so both must be non-null in
        // manual mode. trimEndMillis is passed as is.
        manualFfmpegCommand.setTrimStartMillis(trimStartMillis.longValue());
        manualFfmpegCommand.setTrimEndMillis(trimEndMillis);
        manualFfmpegCommand.setAudioOffsetMillis(audioOffsetMillis.longValue());
        manualFfmpegCommand.setVideoVolume(videoVolume);
        manualFfmpegCommand.setAudioVolume(audioVolume);

        // Unlike startMixing, this path does not skip an empty audio path. Any non-null audio file
        // is added as the audio input.
        if (audioFile != null) {
            manualFfmpegCommand.setAudioInputPath(audioFile.getFilePath());
        }

        String command = manualFfmpegCommand.buildCommand();
        Timber.i("startManualMixingProcess() => ffmpeg command: %s", command);
        mixingTask = new FFMpegTask()
                .onStart(new FFMpegTask.StartListener() {
                    @Override
                    public void onStart() {
                        view.showMixingStarted();
                    }
                }, FFMpegExecutors.UI_EXECUTOR)
                .onError(new FFMpegTask.ErrorListener() {
                    @Override
                    public void onError(int i, String s) {
                        Timber.i("startMixing() => failed to mix: %s", s);
                        // Same handling as in startMixingProcess: return code 2 is only logged.
                        if (i != 2) {
                            onMixingError(mixingFailedMessage);
                        }
                    }
                }, FFMpegExecutors.UI_EXECUTOR)
                .onSuccess(new FFMpegTask.SuccessListener() {
                    @Override
                    public void onSuccess() {
                        view.logTelemetryAndShowProgress(100);
                        stats.putString("mix_duration", String.valueOf(
                                ((System.currentTimeMillis() - startTime) / 1000))
                        );
                        view.logMixingStats(stats);
                        onMixingSuccess();
                    }
                }, FFMpegExecutors.UI_EXECUTOR)
                .onProgress(new ProgressListener() {
                    @Override
                    public void onProgress(int progress) {
                        // The same clamp as the automatic path: above 100 becomes 100.
                        final int currentProgress = progress > 100 ? 100 : progress;
                        view.showMixingProgress(currentProgress);
                    }
                }, FFMpegExecutors.UI_EXECUTOR)
                .command(command)
                .execute(BackgroundExecutor.getInstance());
    }

    /**
     * The compareAndSet lets only one dialog open at a time. It also stops the dialog once success
     * or error has claimed the flag. After Yes the flag stays true, so no second dialog can open.
     * After No, setCanceled(false) runs first, and only then is the flag released.
     */
    public synchronized void cancelMixing() {
        if (cancelDialogOpen.compareAndSet(false, true)) {
            Timber.i("cancelMixing() called");
            if (cancelDialog == null) {
                // Built once and reused, so later calls only show it again. It cannot be dismissed
                // except through its two buttons.
                cancelDialog = new AlertDialog.Builder(context, 4)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.mixing_cancelation_warning_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setCanceled(true);
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setCanceled(false);
                                cancelDialogOpen.set(false);
                            }
                        })
                        .create();
            }
            cancelDialog.show();
        }
    }

    /**
     * Renders the watermark and saves it as watermark.png in the cache. In full-screen mode it is
     * sized to the video minus 2 px (1920x1080 gives 1918x1078) and centre overlay is set on both
     * builders. Otherwise its width is the video height / 10, so 1080 gives 108. On IOException it
     * reports the failure and returns null, which callers treat as the end of the run.
     */
    private File prepareWatermark(Pair<Integer, Integer> widthAndHeight) {
        File watermarkTmpFilePNG = null;
        try {
            final Bitmap bitmap;
            RemoteConfigFlags remoteConfigFlags = new RemoteConfigFlags();
            if (remoteConfigFlags.isFullScreenWatermarkEnabled()) {
                bitmap = WatermarkRenderer.renderFullScreenWatermark(
                        context,
                        fileStore.getCacheFile("watermark_full_screen.pdf", false).getAbsolutePath(),
                        widthAndHeight.first - 2,
                        widthAndHeight.second - 2
                );
                ffmpegCommand.setCenterOverlay(true);
                manualFfmpegCommand.setCenterOverlay(true);
            } else {
                int bitmapWidth = widthAndHeight.second / 10;
                bitmap = WatermarkRenderer.renderWatermark(
                        context,
                        fileStore.getCacheFile("watermark.pdf", false).getAbsolutePath(),
                        bitmapWidth
                );
            }
            watermarkTmpFilePNG = fileStore.getCacheFile("watermark.png", true);
            BitmapSaver.saveBitmapToPath(watermarkTmpFilePNG.getAbsolutePath(), bitmap);
            // The bitmap is recycled right after saving, because only the PNG file is used from
            // here on.
            bitmap.recycle();
        } catch (IOException e) {
            Timber.i(e, "prepareWatermark() => %s", "Error while creating watermark file");
            onMixingError(mixingFailedMessage);
        }

        return watermarkTmpFilePNG;
    }

    /**
     * Deletes the source video after a successful mix, but only when the delete-temp-files setting
     * is on and the view's calledFrom is not 6. It then posts TempFileDeletedEvent on the bus.
     */
    private void deleteTempFiles(String videoFilePath) {
        if (settings.isDeleteTempVideoFiles() && view.getCalledFrom() != 6) {
            new MediaStorage(context).deleteFile(videoFilePath, 0);
            eventBus.post(new TempFileDeletedEvent());
        }
    }

    /**
     * Pausing only records the state. Resuming runs the stored navigation once and clears it, so
     * an outcome reached while paused is shown when the host returns.
     */
    public void setPaused(boolean paused) {
        isPaused = paused;
        if (!isPaused && pendingNavigation != null) {
            pendingNavigation.navigate();
            pendingNavigation = null;
        }
    }

    /**
     * Posted to the main looper because callers include the background runnable and the telemetry
     * callback. The dialog cannot be cancelled, so OK, which leads to navigateBack, is the only
     * way out.
     */
    private void showErrorDialog(String errorMessage) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context, 4)
                        .setTitle(R.string.warning)
                        .setMessage(errorMessage)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                navigateBack();
                            }
                        }).show();
            }
        });
    }

    /**
     * The watermark file is removed first, then the output is moved into the mixes storage, and
     * the source video is only deleted after a successful move. A failed
     * move, by exception or by null, ends in the error dialog.
     */
    private void handleSuccess() {
        if (watermarkFile != null) {
            fileStore.deleteFile(watermarkFile.getAbsolutePath(), 2);
        }

        File received;
        try {
            received = fileStore.moveToMixes(outputFile);
        } catch (IOException e) {
            Timber.i(e, "startMixing() => Can't move output file");
            received = null;
        }
        if (received == null) {
            Timber.i("startMixing() => Output file error");
            showErrorDialog(mixingFailedMessage);
        } else {
            Timber.i("handleSuccess() => mix successfully completed");
            deleteTempFiles(videoFile.getFilePath());
            // Asks the media scanner to index the moved file. MixingCompleteEvent follows on the
            // bus for any listeners.
            App.getInstance().sendBroadcast(
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(received))
            );
            eventBus.post(new MixingCompleteEvent());

            // While paused, the player navigation is stored with the FragmentManager, path and
            // calledFrom read now. setPaused(false) runs it later.
            if (isPaused) {
                pendingNavigation = new SuccessNavigation(
                        view.getFragmentManager(), received.getAbsolutePath(), view.getCalledFrom(), true
                );
            } else {
                FragmentNavigator.showVideoPlayer(
                        view.getFragmentManager(), received.getAbsolutePath(), view.getCalledFrom(), true
                );
            }
        }
    }

    private synchronized void onMixingSuccess() {
        // Claiming cancelDialogOpen here also stops cancelMixing from opening a dialog
        // afterwards. If the dialog is already up, finishing is released and hasSucceeded is kept,
        // so the user's "No" runs handleSuccess instead.
        if (finishing.compareAndSet(false, true)) {
            // hasSucceeded is set before the dialog check, so a later No in the cancel dialog
            // finds the success and runs handleSuccess.
            hasSucceeded = true;
            if (cancelDialogOpen.compareAndSet(false, true)) {
                Timber.i("hasSuccess() => cancel dialog isn't opened, going to call handleSuccess()");
                handleSuccess();
            } else {
                Timber.i("hasSuccess() => cancel dialog is opened, going to wait user's decision");
                finishing.set(false);
            }
        }
    }

    private synchronized void onMixingError(final String errorMessage) {
        // An error does not wait for the user. An open cancel dialog is dismissed and finishing
        // stays set, so setCanceled does nothing afterwards.
        if (finishing.compareAndSet(false, true)) {
            hasError = true;
            if (cancelDialogOpen.compareAndSet(false, true)) {
                Timber.i(
                        "hasError() => cancel dialog doesn't opened, going to show error dialog"
                );
                // While paused, the error dialog is deferred as an ErrorNavigation carrying this
                // message.
                if (isPaused) {
                    pendingNavigation = new ErrorNavigation(errorMessage);
                } else {
                    showErrorDialog(errorMessage);
                }
            } else {
                // The dismiss is posted to the main looper, and cancelDialogOpen stays true, so no
                // new cancel dialog can appear before the error dialog.
                if (cancelDialog != null && cancelDialog.isShowing()) {
                    Timber.i(
                            "hasError() => cancel dialog is opened, " +
                                    "going to close it and show error dialog"
                    );
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cancelDialog.dismiss();
                        }
                    });
                }
                if (isPaused) {
                    pendingNavigation = new ErrorNavigation(errorMessage);
                } else {
                    showErrorDialog(errorMessage);
                }
            }
        }
    }

    /**
     * Called from the cancel dialog buttons. Yes cancels any started task and navigates back.
     * finishing stays set, so later success or error callbacks do nothing. No replays a recorded
     * success before a recorded error. If there is no outcome yet, it releases finishing so the
     * running mix can finish normally.
     */
    private synchronized void setCanceled(boolean canceled) {
        if (finishing.compareAndSet(false, true)) {
            userCanceled = canceled;
            if (userCanceled) {
                if (advancedSyncTask != null) {
                    Timber.i(
                            "setCanceled() => user canceled advancedSyncTaskToken, " +
                                    "going to handle back navigation"
                    );
                    advancedSyncTask.cancel();
                }
                if (mixingTask != null) {
                    Timber.i(
                            "setCanceled() => user canceled mixing, " +
                                    "going to handle back navigation"
                    );
                    mixingTask.cancel();
                }
                // While paused, the back navigation is stored and runs when setPaused(false) is
                // called.
                if (isPaused) {
                    pendingNavigation = new BackNavigation();
                } else {
                    navigateBack();
                }
            } else {
                if (hasSucceeded) {
                    Timber.i(
                            "setCanceled() => user revokes mixing cancellation, and mixing" +
                                    " already complete going to call handle success"
                    );
                    handleSuccess();
                } else if (hasError) {
                    Timber.i(
                            "setCanceled() => user revokes mixing cancellation, and mixing" +
                                    " already failed going to show error dialog"
                    );
                    // A replayed error always uses the generic mixing message, even if the
                    // original failure carried the telemetry message.
                    if (isPaused) {
                        pendingNavigation = new ErrorNavigation(mixingFailedMessage);
                    } else {
                        showErrorDialog(mixingFailedMessage);
                    }
                } else {
                    Timber.i(
                            "setCanceled() => user revokes mixing cancellation, going" +
                                    " to allow error or success cases continue their flow"
                    );
                    finishing.set(false);
                }
            }
        }
    }

    /**
     * True when the in-app billing flag is set. startMixing and startManualMixing then skip the
     * watermark entirely.
     */
    private boolean isWatermarkDisabled() {
        return settingsManager.isInAppBilling();
    }

    /**
     * Chooses the back-stack operation from the view's calledFrom code. Codes 1 and 6 also depend
     * on whether the view is in manual mixing. Any code other than 1, 2, 3 or 6 throws
     * IllegalArgumentException.
     */
    private void navigateBack() {
        final int calledFrom = view.getCalledFrom();

        switch (calledFrom) {
            case 1:
                if (view.isManualMixing()) {
                    FragmentNavigator.popMixSelection(view.getFragmentManager());
                } else {
                    FragmentNavigator.popBackStackIfAny(view.getFragmentManager());
                }
                break;
            case 2:
                FragmentNavigator.popAllBackStack(view.getFragmentManager());
                break;
            case 3:
                FragmentNavigator.popMediaDownload(view.getFragmentManager());
                break;
            case 6:
                if (view.isManualMixing()) {
                    FragmentNavigator.popMixedVideos(view.getFragmentManager());
                } else {
                    FragmentNavigator.popBackStackIfAny(view.getFragmentManager());
                }
                break;
            default:
                throw new IllegalArgumentException(
                        "Invalid param calledFrom " + view.getCalledFrom()
                );
        }
    }

    /**
     * Inner class, so it can call the presenter's showErrorDialog when replayed. The message is
     * fixed when the error is stored.
     */
    private class ErrorNavigation extends State {
        private final String message;

        private ErrorNavigation(String message) {
            this.message = message;
        }

        @Override
        public void navigate() {
            showErrorDialog(message);
        }
    }

    /**
     * Inner class that calls navigateBack on replay, so calledFrom and the fragment manager are
     * read at that moment, not when it was stored.
     */
    private class BackNavigation extends State {
        @Override
        public void navigate() {
            MixingPresenter.this.navigateBack();
        }
    }

    /**
     * Static class with everything captured at creation, so replay does not read the view again
     * and uses the FragmentManager taken when the success was stored.
     */
    private static class SuccessNavigation extends State {
        private final FragmentManager fragmentManager;
        private final String filePath;
        private final int calledFrom;
        private final boolean autoShow;

        SuccessNavigation(
                FragmentManager fragmentManager,
                String filePath,
                int calledFrom,
                boolean autoShow
        ) {
            this.fragmentManager = fragmentManager;
            this.filePath = filePath;
            this.calledFrom = calledFrom;
            this.autoShow = autoShow;
        }

        @Override
        public void navigate() {
            FragmentNavigator.showVideoPlayer(fragmentManager, filePath, calledFrom, autoShow);
        }
    }

    /**
     * Both lifecycle hooks do nothing; the paused state reaches the presenter only through
     * setPaused.
     */
    public void onResume() {
        // no-op
    }

    public void onPause() {
        // no-op
    }
}
