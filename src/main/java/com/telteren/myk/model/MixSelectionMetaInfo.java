/*
 * Collects the inputs of one audio and video mix selection: both local paths, a timestamp for
 * each, the video's first highlight value and the file id on the camera. It is a plain mutable
 * holder with no checks. Null paths or mismatched timestamps pass through unchanged.
 */
package com.telteren.myk.model;

public class MixSelectionMetaInfo {
    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public long getAudioTimeStampMillis() {
        return audioTimeStampMillis;
    }

    public void setAudioTimeStampMillis(long audioTimeStampMillis) {
        this.audioTimeStampMillis = audioTimeStampMillis;
    }

    public long getVideoTimeStampMillis() {
        return videoTimeStampMillis;
    }

    public void setVideoTimeStampMillis(long videoTimeStampMillis) {
        this.videoTimeStampMillis = videoTimeStampMillis;
    }

    public int getVideoFirstHilight() {
        return videoFirstHilight;
    }

    public void setVideoFirstHilight(int videoFirstHilight) {
        this.videoFirstHilight = videoFirstHilight;
    }

    public int getFileIdOnCamera() {
        return fileIdOnCamera;
    }

    public void setFileIdOnCamera(int fileIdOnCamera) {
        this.fileIdOnCamera = fileIdOnCamera;
    }

    private String audioPath;
    private String videoPath;
    /**
     * Two separate timestamps; nothing here aligns or compares them.
     */
    private long audioTimeStampMillis;
    private long videoTimeStampMillis;
    private int videoFirstHilight;
    private int fileIdOnCamera;
}
