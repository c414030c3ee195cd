/*
 * Carries media parameters for an editor as a mutable bean: the chosen video and audio files,
 * telemetry settings, several file paths, three durations, a frame rate, an aspect ratio and an
 * audio offset. It does no validation or computation, because each property is a private field
 * with a plain getter and setter. Callers fill it piece by piece and read it back later. Nothing
 * guards against concurrent use, and any field left unset stays null or zero.
 */
package com.telteren.myk.model;

public class VideoEditorMediaParamModel {
    /**
     * The source media objects stay null until a caller sets them, and nothing keeps them in step
     * with the path fields below.
     */
    private LocalMediaFile videoFile;
    private LocalMediaFile audioFile;

    private TelemetrySettings telemetrySettings;

    /**
     * Path strings are stored exactly as given, with no check that they exist or are non-empty,
     * and any of them may stay null.
     */
    private String videoPath;
    private String audioPath;
    private String embeddedAudioPath;
    private String audioWavePath;
    private String embeddedAudioWavePath;

    /**
     * Numeric properties default to zero until set, and no units or ranges are enforced here, so
     * callers must agree on them.
     */
    private long videoDuration;
    private long audioDuration;
    private long embeddedAudioDuration;
    private int frameRate;
    private float videoAspectRatio;
    private double audioOffset;

    public LocalMediaFile getVideoFile() {
        return videoFile;
    }

    public void setVideoFile(LocalMediaFile videoFile) {
        this.videoFile = videoFile;
    }

    public LocalMediaFile getAudioFile() {
        return audioFile;
    }

    public void setAudioFile(LocalMediaFile audioFile) {
        this.audioFile = audioFile;
    }

    public TelemetrySettings getTelemetrySettings() {
        return telemetrySettings;
    }

    public void setTelemetrySettings(TelemetrySettings telemetrySettings) {
        this.telemetrySettings = telemetrySettings;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getEmbeddedAudioPath() {
        return embeddedAudioPath;
    }

    public void setEmbeddedAudioPath(String embeddedAudioPath) {
        this.embeddedAudioPath = embeddedAudioPath;
    }

    public String getAudioWavePath() {
        return audioWavePath;
    }

    public void setAudioWavePath(String audioWavePath) {
        this.audioWavePath = audioWavePath;
    }

    public String getEmbeddedAudioWavePath() {
        return embeddedAudioWavePath;
    }

    public void setEmbeddedAudioWavePath(String embeddedAudioWavePath) {
        this.embeddedAudioWavePath = embeddedAudioWavePath;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public long getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(long audioDuration) {
        this.audioDuration = audioDuration;
    }

    public long getEmbeddedAudioDuration() {
        return embeddedAudioDuration;
    }

    public void setEmbeddedAudioDuration(long embeddedAudioDuration) {
        this.embeddedAudioDuration = embeddedAudioDuration;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public float getVideoAspectRatio() {
        return videoAspectRatio;
    }

    public void setVideoAspectRatio(float videoAspectRatio) {
        this.videoAspectRatio = videoAspectRatio;
    }

    public double getAudioOffset() {
        return audioOffset;
    }

    public void setAudioOffset(double audioOffset) {
        this.audioOffset = audioOffset;
    }

    @Override
    public String toString() {
        return "VideoEditorMediaParamModel{" +
                "videoFile=" + videoFile +
                ", audioFile=" + audioFile +
                ", telemetrySettings=" + telemetrySettings +
                ", videoPath='" + videoPath + '\'' +
                ", audioPath='" + audioPath + '\'' +
                ", embeddedAudioPath='" + embeddedAudioPath + '\'' +
                ", audioWavePath='" + audioWavePath + '\'' +
                ", embeddedAudioWavePath='" + embeddedAudioWavePath + '\'' +
                ", videoDuration=" + videoDuration +
                ", audioDuration=" + audioDuration +
                ", embeddedAudioDuration=" + embeddedAudioDuration +
                ", frameRate=" + frameRate +
                ", videoAspectRatio=" + videoAspectRatio +
                ", audioOffset=" + audioOffset +
                '}';
    }
}
