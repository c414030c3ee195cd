/*
 * Prepares a video, and optionally a second audio file, for manual mixing by reading video
 * metadata, extracting the video's audio track and rendering waveform images with ffmpeg, then
 * handing every path and measurement to an OnPreparationListener. prepare() stores the inputs and
 * returns at once; the work continues on BackgroundExecutor, which fills the shared fields,
 * computes a sync offset from the database, and starts a chain of FFMpegTask steps: audio
 * extraction, then the main waveform, then, only with a second file, the embedded waveform. Each
 * step starts the next from its success callback, so the chain ends in exactly one
 * onPreparationReady or one onPreparationError. Setup failures are reported from the background
 * thread, while the ffmpeg steps report through FFMpegExecutors.UI_EXECUTOR.
 */
package com.telteren.myk.util;

import android.content.Context;
import android.content.res.Resources;

import com.telteren.myk.App;
import com.telteren.myk.BackgroundExecutor;
import com.telteren.myk.storage.MediaStorage;
import com.telteren.myk.db.AppDatabase;
import com.telteren.myk.db.MetaInfo;
import com.telteren.myk.db.MetaInfoDao;
import com.telteren.myk.model.LocalMediaFile;
import com.prilevex.ffmpeg.listener.ProgressListener;
import com.prilevex.ffmpeg.task.FFMpegExecutors;
import com.prilevex.ffmpeg.task.FFMpegTask;

import java.io.IOException;

import timber.log.Timber;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class ManualMixingPreparation {

    private Context context;
    private OnPreparationListener listener;

    private LocalMediaFile mediaFile;
    private LocalMediaFile secondMediaFile;

    private String filePath;          // video file with original audio
    private String secondFilePath;    // second (audio) file, may be null

    private String audioPath;         // extracted audio file from video file
    private String waveImagePath;     // audio wave image output

    /**
     * Waveform image of the video's own extracted audio; stays null unless a second file is given.
     */
    private String embeddedWaveImagePath;

    private float aspectRatio;
    private long duration;         // video file duration
    private long trimDuration;     // second file duration, or video duration without a second file
    private long sourceDuration;   // video file duration when a second file is set, else 0
    private int frameRate;
    /**
     * Start offset between the video and the second file, taken from MetaInfo records; 0 without a
     * second file or a matching record.
     */
    private double offsetMillis;

    /**
     * ffmpeg command lines built once in the background setup and run later, in order, by the step
     * methods.
     */
    private String extractAudioCommand;
    private String audioWaveCommand;
    private String embeddedAudioWaveCommand;

    public ManualMixingPreparation(Context context, OnPreparationListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The second file may be null, which selects the single-file path through every later step;
     * results arrive only through the listener.
     */
    public void prepare(LocalMediaFile firstPriorityMediaFile, LocalMediaFile secondPriorityMediaFile) {
        mediaFile = firstPriorityMediaFile;
        secondMediaFile = secondPriorityMediaFile;

        filePath = firstPriorityMediaFile.getFilePath();
        secondFilePath = secondPriorityMediaFile == null ? null : secondPriorityMediaFile.getFilePath();

        prepareInBackground();
    }

    private void prepareInBackground() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Temp paths and metadata are reset on each run, so values from an earlier run
                // never leak into this one.
                MediaStorage mediaStorage = new MediaStorage(context);

                audioPath = null;
                waveImagePath = null;
                embeddedWaveImagePath = null;

                try {
                    // The timestamp in each name keeps files from separate runs apart; the names
                    // are only reserved here and are written later by ffmpeg.
                    audioPath = mediaStorage.getTempFile("only_audio_" + System.currentTimeMillis() + ".aac", false).getAbsolutePath();
                    waveImagePath = mediaStorage.getTempFile("audio_wave_" + System.currentTimeMillis() + ".png", false).getAbsolutePath();

                    if (secondFilePath != null) {
                        embeddedWaveImagePath = mediaStorage.getTempFile("audio_wave_embedded" + System.currentTimeMillis() + ".png", false).getAbsolutePath();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // Reports the failure and stops before any metadata or ffmpeg work, so no
                    // later step runs.
                    listener.onPreparationError(e.getMessage() != null ? e.getMessage() : "Failed to create file paths for preparation");
                    return;
                }

                // Neutral defaults, overwritten below once parsing succeeds.
                frameRate = 1;
                duration = 0L;
                trimDuration = 0L;
                sourceDuration = 0L;
                aspectRatio = 1f;

                FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
                try {
                    retriever.setDataSource(filePath);
                    String durationString = retriever.extractMetadata("duration");
                    String frameRateString = retriever.extractMetadata("framerate");
                    String videoWidth = retriever.extractMetadata("video_width");
                    String videoHeight = retriever.extractMetadata("video_height");

                    // Any missing or unparsable value (a null string, for instance) throws into
                    // the catch below, which reports an error and ends the run.
                    duration = Long.parseLong(durationString);

                    // With a second file the trim length is that file's duration and the full
                    // video length is kept as the source length; without one the whole video is
                    // both.
                    if (secondFilePath != null) {
                        sourceDuration = duration;
                        trimDuration = secondMediaFile.getDurationInMillis();
                    } else {
                        trimDuration = duration;
                    }

                    // The frame rate is truncated, not rounded: "29.97" becomes 29.
                    frameRate = (int) Double.parseDouble(frameRateString);

                    float width = Float.parseFloat(videoWidth);
                    float height = Float.parseFloat(videoHeight);
                    // For example 1920 by 1080 gives about 1.78.
                    aspectRatio = width / height;

                } catch (Exception e) {
                    Timber.i(e, "startManualMixingPreparation() => unable to retrieve metadata before video editor");
                    listener.onPreparationError("Failed to get media metadata for video editor");
                    return;
                } finally {
                    // Runs on both the success and the error path, so the retriever is always
                    // freed before the return.
                    retriever.release();
                }

                int width = Resources.getSystem().getDisplayMetrics().widthPixels;
                // Scales the waveform width to the share of the video the trim covers: a
                // 1080-pixel-wide screen, a 60000 ms video and a 30000 ms second file give 540.
                // Without a second file the ratio is 1 and the full width is used. The double cast
                // keeps the product out of integer arithmetic.
                int trimmedWidth = (int) ((double) trimDuration * width / duration);
                // The waveform height is a quarter of the screen width, 270 for a 1080-pixel
                // screen.
                int height = width / 4;

                // Copies the audio stream unchanged (-acodec copy) and drops the video (-vn); -y
                // overwrites the reserved temp file.
                extractAudioCommand = String.format("ffmpeg -y -i %s -vn -acodec copy %s", filePath, audioPath);

                if (secondFilePath != null) {
                    // With a second file, the main waveform comes from that file at the trimmed
                    // width, while the embedded waveform shows the extracted video audio at full
                    // width.
                    audioWaveCommand = String.format("ffmpeg -y -i %s -filter_complex compand,showwavespic=s=%sx%s -frames:v 1 %s", secondFilePath, trimmedWidth, height, waveImagePath);
                    embeddedAudioWaveCommand = String.format("ffmpeg -y -i %s -filter_complex compand,showwavespic=s=%sx%s -frames:v 1 %s", audioPath, width, height, embeddedWaveImagePath);
                } else {
                    // Without a second file the waveform is drawn from the extracted audio, so it
                    // can only run after extractAudio has succeeded.
                    audioWaveCommand = String.format("ffmpeg -y -i %s -filter_complex compand,showwavespic=s=%sx%s -frames:v 1 %s", audioPath, trimmedWidth, height, waveImagePath);
                }

                // Done here on the background thread because it reads the database.
                offsetMillis = computeOffset();

                // Starts the ffmpeg chain; extraction always runs because both branches later need
                // the extracted audio.
                extractAudio();
            }
        });
    }

    /**
     * Looks up the MetaInfo row stored for the video path and the one stored for the second file's
     * audio path. It uses them only when they are the same row or share an audio path. If both
     * start values are positive and the video starts later, the gap becomes the base offset: a
     * video start of 10000 and an audio start of 7500 give 2500. The video's audio shift is then
     * added in every matched case, so a shift of 300 makes 2800. A video that starts earlier keeps
     * a base of 0.
     */
    private long computeOffset() {
        long offset = 0;

        if (secondMediaFile != null) {
            AppDatabase database = AppDatabase.getInstance(App.getInstance());
            MetaInfoDao dao = database.metaInfoDao();

            MetaInfo videoInfo = dao.getByVideoPath(mediaFile.getFilePath());
            MetaInfo audioInfo = dao.getByAudioPath(secondMediaFile.getFilePath());

            if (videoInfo != null && audioInfo != null) {
                if (videoInfo.getId() == audioInfo.getId() || audioInfo.getAudioPath().equals(videoInfo.getAudioPath())) {

                    if (audioInfo.getAudioStartDate() > 0 && videoInfo.getVideoStartDate() > 0) {

                        if (videoInfo.getVideoStartDate() > audioInfo.getAudioStartDate()) {
                            offset = videoInfo.getVideoStartDate() - audioInfo.getAudioStartDate();
                        }
                    }

                    offset += videoInfo.getAudioShiftFromOriginChapter();
                }
            }
        }

        return offset;
    }

    /**
     * First ffmpeg step; its success callback starts the waveform step, and an error ends the
     * chain with onPreparationError.
     */
    private void extractAudio() {
        Timber.i("ManualMixingPreparation() => extractAudio => commandExtractAudio: %s", extractAudioCommand);

        new FFMpegTask()
                .onStart(new FFMpegTask.StartListener() {
                    @Override
                    public void onStart() {
                        Timber.i("ManualMixingPreparation() => extractAudio => started");
                    }
                }, FFMpegExecutors.UI_EXECUTOR)
                .onError(new FFMpegTask.ErrorListener() {
                    @Override
                    public void onError(int resultCode, String errorMessage) {
                        Timber.i("ManualMixingPreparation() => extractAudio => failed => error: %s", errorMessage);
                        listener.onPreparationError(String.format("extractAudio onError => %s", errorMessage));
                    }
                }, FFMpegExecutors.UI_EXECUTOR)
                .onSuccess(new FFMpegTask.SuccessListener() {
                    @Override
                    public void onSuccess() {
                        Timber.i("ManualMixingPreparation() => extractAudio => succeed");
                        createAudioWaveImage();
                    }
                }, FFMpegExecutors.UI_EXECUTOR)
                .onProgress(new ProgressListener() {
                    @Override
                    public void onProgress(int progress) {
                    }
                }, FFMpegExecutors.UI_EXECUTOR)
                .command(extractAudioCommand)
                .execute(BackgroundExecutor.getInstance());
    }

    /**
     * Second step; on success it either renders the embedded waveform (second file present) or
     * reports ready directly.
     */
    private void createAudioWaveImage() {
        Timber.i("ManualMixingPreparation() => createAudioWaveImage => commandAudioWave: %s", audioWaveCommand);

        new FFMpegTask()
                .onStart(new FFMpegTask.StartListener() {
                    @Override
                    public void onStart() {
                        Timber.i("ManualMixingPreparation() => createAudioWaveImage => started");
                    }
                }, FFMpegExecutors.UI_EXECUTOR)
                .onError(new FFMpegTask.ErrorListener() {
                    @Override
                    public void onError(int resultCode, String errorMessage) {
                        Timber.i("ManualMixingPreparation() => createAudioWaveImage => failed => error: %s", errorMessage);
                        listener.onPreparationError(String.format("audioWave onError => %s", errorMessage));
                    }
                }, FFMpegExecutors.UI_EXECUTOR)
                .onSuccess(new FFMpegTask.SuccessListener() {
                    @Override
                    public void onSuccess() {
                        Timber.i("ManualMixingPreparation() => createAudioWaveImage => succeed");

                        if (secondFilePath != null) {
                            createEmbeddedAudioWaveImage();
                        } else {
                            notifyReady();
                        }
                    }
                }, FFMpegExecutors.UI_EXECUTOR)
                .onProgress(new ProgressListener() {
                    @Override
                    public void onProgress(int progress) {
                    }
                }, FFMpegExecutors.UI_EXECUTOR)
                .command(audioWaveCommand)
                .execute(BackgroundExecutor.getInstance());
    }

    /**
     * Third step, reached only when a second file is set; its success is the final point of that
     * branch.
     */
    private void createEmbeddedAudioWaveImage() {
        Timber.i("ManualMixingPreparation() => createEmbeddedAudioWaveImage => commandAudioWave: %s", embeddedAudioWaveCommand);

        new FFMpegTask()
                .onStart(new FFMpegTask.StartListener() {
                    @Override
                    public void onStart() {
                        Timber.i("ManualMixingPreparation() => createEmbeddedAudioWaveImage => started");
                    }
                }, FFMpegExecutors.UI_EXECUTOR)
                .onError(new FFMpegTask.ErrorListener() {
                    @Override
                    public void onError(int resultCode, String errorMessage) {
                        Timber.i("ManualMixingPreparation() => createEmbeddedAudioWaveImage => failed => error: %s", errorMessage);
                        listener.onPreparationError(String.format("embeddedAudioWave onError => %s", errorMessage));
                    }
                }, FFMpegExecutors.UI_EXECUTOR)
                .onSuccess(new FFMpegTask.SuccessListener() {
                    @Override
                    public void onSuccess() {
                        Timber.i("ManualMixingPreparation() => createEmbeddedAudioWaveImage => succeed");
                        notifyReady();
                    }
                }, FFMpegExecutors.UI_EXECUTOR)
                .onProgress(new ProgressListener() {
                    @Override
                    public void onProgress(int progress) {
                    }
                }, FFMpegExecutors.UI_EXECUTOR)
                .command(embeddedAudioWaveCommand)
                .execute(BackgroundExecutor.getInstance());
    }

    private void notifyReady() {
        // The extracted audio is reported as embedded only when a second file supplies the main
        // audio; otherwise it is the main audio itself.
        String embeddedAudioPath = null;
        if (secondFilePath != null) {
            embeddedAudioPath = audioPath;
        }

        String waveAudioPath = secondFilePath == null ? audioPath : secondFilePath;
        // Without a second file, secondMediaFile, embeddedAudioPath and embeddedWaveImagePath are
        // all null and sourceDuration is 0.
        listener.onPreparationReady(mediaFile, secondMediaFile, mediaFile.getFilePath(), waveAudioPath, embeddedAudioPath, waveImagePath, embeddedWaveImagePath,
                duration, trimDuration, sourceDuration, frameRate, aspectRatio, offsetMillis);
    }

    /**
     * Callback contract for one preparation run: one of the two methods is called once per
     * prepare().
     */
    public interface OnPreparationListener {

        void onPreparationReady(LocalMediaFile firstPriorityMediaFile, LocalMediaFile secondPriorityMediaFile,
                                String videoPath, String audioPath,
                                String embeddedAudioPath, String waveImagePath, String embeddedWaveImagePath,
                                long duration, long trimDuration, long sourceDuration, int frameRate, float aspectRatio, double offset);

        void onPreparationError(String error);
    }
}
