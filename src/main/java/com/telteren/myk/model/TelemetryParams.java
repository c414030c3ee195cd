/*
 * Holds the parameters of one telemetry overlay: a meta info id, the video's start and end dates,
 * its duration and its height. All are plain fields. Nothing derives the duration from the dates
 * or checks that end follows start, so callers must keep them consistent.
 */
package com.telteren.myk.model;

public class TelemetryParams {
    private long metaInfoId;

    public long getMetaInfoId() {
        return metaInfoId;
    }

    public void setMetaInfoId(long metaInfoId) {
        this.metaInfoId = metaInfoId;
    }

    public long getVideoStartDate() {
        return videoStartDate;
    }

    public void setVideoStartDate(long videoStartDate) {
        this.videoStartDate = videoStartDate;
    }

    public long getVideoEndDate() {
        return videoEndDate;
    }

    public void setVideoEndDate(long videoEndDate) {
        this.videoEndDate = videoEndDate;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    private long videoStartDate;
    private long videoEndDate;
    private long videoDuration;
    private int videoHeight;


}
