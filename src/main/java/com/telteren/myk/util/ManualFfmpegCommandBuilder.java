package com.telteren.myk.util;

import com.telteren.myk.model.LiveTelemetryData;
import com.telteren.myk.model.TelemetryGaugeType;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneOffset;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Assembles the ffmpeg command of a manual mix, i.e. of the choices made in the video editor, in
 * the same form as {@link FfmpegCommandBuilder}. MixingPresenter.startManualMixing hands the
 * editor's values on under these setter names:
 * <ul>
 * <li>setTrimStartMillis: where the video is trimmed at the start (ms);</li>
 * <li>setTrimEndMillis: where the video is trimmed at the end (absolute ms; null = its end);</li>
 * <li>setAudioOffsetMillis: where the editor's audio strip starts against the video (ms, negative
 * when it starts before the video);</li>
 * <li>setVideoVolume / setAudioVolume: the volume (0..1) of the video's own sound and of the added
 * audio.</li>
 * </ul>
 * The audio strip is the added audio file, or without one the video's own sound. Input 0 is the
 * video, input 1 the strip's audio; the watermark and the telemetry image sequences follow and are
 * drawn over the video in a fixed order. Each instance builds one command.
 */
public class ManualFfmpegCommandBuilder {

    private String videoInputPath;
    private String audioInputPath;
    private String watermarkPath;
    private String speedometerPath;
    private String dateTimePath;
    private String maxSpeedPath;
    private String elevationPath;
    private String altitudePath;
    private String distancePath;
    private String outputPath;
    private boolean centerOverlay;
    private int videoSize;
    private double videoDuration;

    private long trimStartMillis;
    private Long trimEndMillis;
    private long audioOffsetMillis;
    private float videoVolume = 1f;
    private float audioVolume = 1f;

    private int inputCounter;

    /**
     * setTelemetryData copies into this list, so later changes to the caller's list do not reach
     * the builder.
     */
    private List<LiveTelemetryData> telemetryData = new ArrayList<>();

    public void setVideoInputPath(String videoInputPath) {
        this.videoInputPath = videoInputPath;
    }

    public void setAudioInputPath(String audioInputPath) {
        this.audioInputPath = audioInputPath;
    }

    public void setWatermarkPath(String watermarkPath) {
        this.watermarkPath = watermarkPath;
    }

    public void setDistancePath(String distancePath) {
        this.distancePath = distancePath;
    }

    public void setAltitudePath(String altitudePath) {
        this.altitudePath = altitudePath;
    }

    public void setElevationPath(String elevationPath) {
        this.elevationPath = elevationPath;
    }

    public void setMaxSpeedPath(String maxSpeedPath) {
        this.maxSpeedPath = maxSpeedPath;
    }

    public void setDateTimePath(String dateTimePath) {
        this.dateTimePath = dateTimePath;
    }

    public void setSpeedometerPath(String speedometerPath) {
        this.speedometerPath = speedometerPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setCenterOverlay(boolean centerOverlay) {
        this.centerOverlay = centerOverlay;
    }

    /**
     * The video height; the corner watermark keeps 2% of it as margin.
     */
    public void setVideoSize(int videoSize) {
        this.videoSize = videoSize;
    }

    /**
     * Full length of the video in ms.
     */
    public void setVideoDuration(double videoDuration) {
        this.videoDuration = videoDuration;
    }

    /**
     * Trim at the start of the video, in ms.
     */
    public void setTrimStartMillis(long trimStartMillis) {
        this.trimStartMillis = trimStartMillis;
    }

    /**
     * Trim at the end of the video as an absolute time in ms; null keeps the video to its end.
     */
    public void setTrimEndMillis(Long trimEndMillis) {
        this.trimEndMillis = trimEndMillis;
    }

    /**
     * Start of the audio strip against the video start, in ms; negative when the audio starts
     * earlier than the video.
     */
    public void setAudioOffsetMillis(long audioOffsetMillis) {
        this.audioOffsetMillis = audioOffsetMillis;
    }

    /**
     * Volume 0..1 of the video's own sound (without an added audio file: of the audio strip).
     */
    public void setVideoVolume(float videoVolume) {
        this.videoVolume = videoVolume;
    }

    /**
     * Volume 0..1 of the added audio file.
     */
    public void setAudioVolume(float audioVolume) {
        this.audioVolume = audioVolume;
    }

    public void setTelemetryData(List<LiveTelemetryData> data) {
        telemetryData.clear();
        telemetryData.addAll(data);
    }

    public String buildCommand() {
        // Margin is 2% of videoSize with integer division: 1920 gives 38.
        int margins = videoSize * 2 / 100;
        String trimStart = formatMillis(trimStartMillis);
        StringBuilder result = new StringBuilder("ffmpeg -y");

        result.append(String.format(" -ss %s -i %s", trimStart, videoInputPath));

        // The audio strip is read from the position that plays at the trimmed start; when the
        // strip starts later than that, it is delayed instead. Example: trim 2000 and strip at
        // -6000 seek the audio to 8000; trim 2000 and strip at 5000 delay it by 3000.
        long audioPosition = trimStartMillis - audioOffsetMillis;
        long audioDelay = audioPosition < 0 ? -audioPosition : 0;
        int audioIndex = nextInputIndex();
        String stripPath = audioInputPath != null ? audioInputPath : videoInputPath;
        result.append(String.format(" -ss %s -i %s", formatMillis(Math.max(audioPosition, 0)), stripPath));

        int watermarkIndex = watermarkPath != null ? nextInputIndex() : -1;
        if (watermarkPath != null) {
            result.append(String.format(" -i %s", watermarkPath));
        }
        // Image sequences cover the whole video, so they are seeked by the trim too. Frame rates
        // are those of FfmpegCommandBuilder: 6 for the speedometer, 1 for date/time, 2 for the
        // rest.
        int speedometerIndex = appendImageInput(result, speedometerPath, 6, trimStart);
        int dateTimeIndex = appendImageInput(result, dateTimePath, 1, trimStart);
        int maxSpeedIndex = appendImageInput(result, maxSpeedPath, 2, trimStart);
        int elevationIndex = appendImageInput(result, elevationPath, 2, trimStart);
        int altitudeIndex = appendImageInput(result, altitudePath, 2, trimStart);
        int distanceIndex = appendImageInput(result, distancePath, 2, trimStart);

        // Video chain: "[0:v][2]overlay=…[v1];[v1][3]overlay=…[v2]".
        List<String> filters = new ArrayList<>();
        String videoLabel = "[0:v]";
        if (watermarkIndex >= 0) {
            String position = centerOverlay
                    ? "(W-w)/2:(H-h)/2"
                    // Bottom-left corner, inset by the margin on both sides.
                    : String.format(Locale.US, "(%s):(H-h-%s)", margins, margins);
            videoLabel = addOverlay(filters, videoLabel, watermarkIndex, position);
        }
        videoLabel = addGauge(filters, videoLabel, speedometerIndex, TelemetryGaugeType.SPEEDOMETER);
        videoLabel = addGauge(filters, videoLabel, dateTimeIndex, TelemetryGaugeType.DATE_TIME);
        videoLabel = addGauge(filters, videoLabel, maxSpeedIndex, TelemetryGaugeType.MAX_SPEED);
        videoLabel = addGauge(filters, videoLabel, elevationIndex, TelemetryGaugeType.ELEVATION);
        videoLabel = addGauge(filters, videoLabel, altitudeIndex, TelemetryGaugeType.ALTITUDE);
        videoLabel = addGauge(filters, videoLabel, distanceIndex, TelemetryGaugeType.DISTANCE);
        boolean hasOverlays = !filters.isEmpty();

        // Audio chain: the strip is delayed if needed and set to its volume; with an added audio
        // file it is mixed with the video's own sound. amix halves each input, volume=2 restores
        // the levels chosen in the editor.
        String delay = audioDelay > 0 ? String.format(Locale.US, "adelay=%s|%s,", audioDelay, audioDelay) : "";
        if (audioInputPath != null) {
            filters.add(String.format(Locale.US, "[0:a]volume=%.2f[a0]", videoVolume));
            filters.add(String.format(Locale.US, "[%s:a]%svolume=%.2f[a1]", audioIndex, delay, audioVolume));
            filters.add("[a0][a1]amix=inputs=2:duration=longest:dropout_transition=0,volume=2[aout]");
        } else {
            filters.add(String.format(Locale.US, "[%s:a]%svolume=%.2f[aout]", audioIndex, delay, videoVolume));
        }

        result.append(" -filter_complex ").append(join(filters));
        if (hasOverlays) {
            // Filtering requires re-encoding; without overlays the video stream is copied
            // unchanged.
            result.append(String.format(" -map %s -map [aout] -c:v libx264 -preset ultrafast -crf 23", videoLabel));
        } else {
            result.append(" -map 0:v -map [aout] -c:v copy");
        }

        // -t after the inputs limits the output to the trimmed length.
        long endMillis = trimEndMillis != null ? trimEndMillis : (long) videoDuration;
        result
                .append(String.format(" -t %s", formatMillis(Math.max(endMillis - trimStartMillis, 0))))
                .append(" ")
                .append(outputPath);
        return result.toString();
    }

    private int appendImageInput(StringBuilder result, String path, int frameRate, String start) {
        if (path == null) {
            return -1;
        }
        result.append(String.format(" -framerate %s -ss %s -i %s", frameRate, start, path));
        return nextInputIndex();
    }

    private String addGauge(List<String> filters, String label, int index, TelemetryGaugeType type) {
        if (index < 0) {
            return label;
        }
        LiveTelemetryData data = findGaugeData(type);
        // (x-w):(y-h) puts the gauge's bottom-right corner at its start point.
        return addOverlay(filters, label, index,
                String.format(Locale.US, "(%s-w):(%s-h)", data.getGaugeStartX(), data.getGaugeStartY()));
    }

    private String addOverlay(List<String> filters, String label, int index, String position) {
        String output = String.format(Locale.US, "[v%s]", filters.size() + 1);
        filters.add(String.format(Locale.US, "%s[%s]overlay=%s%s", label, index, position, output));
        return output;
    }

    private static String join(List<String> parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            if (joined.length() > 0) {
                joined.append(';');
            }
            joined.append(part);
        }
        return joined.toString();
    }

    /**
     * A span of ms as ffmpeg time, e.g. 9400 gives "00:00:09.400" (as MixingPresenter formats
     * its seek times).
     */
    private static String formatMillis(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalTime().format(AppConstants.timeMillisFormat);
    }

    /**
     * Pre-increment: the first extra input gets 1, since the video is 0.
     */
    private int nextInputIndex() {
        return ++inputCounter;
    }

    /**
     * Never returns null: a missing gauge yields a new LiveTelemetryData carrying only the type.
     */
    private LiveTelemetryData findGaugeData(TelemetryGaugeType gaugeType) {
        for (LiveTelemetryData data : telemetryData) {
            if (gaugeType.equals(data.getType())) {
                return data;
            }
        }
        LiveTelemetryData emptyData = new LiveTelemetryData();
        emptyData.setType(gaugeType);
        return emptyData;
    }
}
