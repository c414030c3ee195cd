/*
 * Plain holder for a snapshot of camera settings and card status. It keeps setting objects for
 * video resolution, frame rate and field of view, and for LED, voice control, orientation and
 * beeps. It also keeps long counters for videos and photos, a locate flag and a version string.
 * There is no logic or validation; callers fill it through setters and read it back, and any field
 * not set stays null, 0 or false.
 */
package com.telteren.myk.model;

import com.torterex.wsdk.domain.camera.setting.model.GoProSetting;

public class CameraSettings {
    /**
     * Setting objects are held by reference, not copied, so the holder shows whatever state those
     * objects have.
     */
    private GoProSetting videoResolution;

    private GoProSetting videoFPS;

    private GoProSetting videoFov;

    /**
     * Counts of videos and photos on the card and of those available. They are stored as given,
     * with no check between them.
     */
    private long videosOnCard;

    private long photosOnCard;

    private long videoAvailable;

    private long photosAvailable;

    private GoProSetting ledBlink;

    private GoProSetting voiceControl;

    private GoProSetting orientation;

    private GoProSetting beeps;

    /**
     * A plain flag; setting it here has no side effect.
     */
    private boolean locateCamera;


    public GoProSetting getVideoResolution() {
        return videoResolution;
    }

    public void setVideoResolution(GoProSetting videoResolution) {
        this.videoResolution = videoResolution;
    }

    public GoProSetting getVideoFPS() {
        return videoFPS;
    }

    public void setVideoFPS(GoProSetting videoFPS) {
        this.videoFPS = videoFPS;
    }

    public GoProSetting getVideoFov() {
        return videoFov;
    }

    public void setVideoFov(GoProSetting videoFov) {
        this.videoFov = videoFov;
    }

    public long getVideosOnCard() {
        return videosOnCard;
    }

    public void setVideosOnCard(long videosOnCard) {
        this.videosOnCard = videosOnCard;
    }

    public long getPhotosOnCard() {
        return photosOnCard;
    }

    public void setPhotosOnCard(long photosOnCard) {
        this.photosOnCard = photosOnCard;
    }

    public long getVideoAvailable() {
        return videoAvailable;
    }

    public void setVideoAvailable(long videoAvailable) {
        this.videoAvailable = videoAvailable;
    }

    public long getPhotosAvailable() {
        return photosAvailable;
    }

    public void setPhotosAvailable(long photosAvailable) {
        this.photosAvailable = photosAvailable;
    }

    public GoProSetting getVoiceControl() {
        return voiceControl;
    }

    public void setVoiceControl(GoProSetting voiceControl) {
        this.voiceControl = voiceControl;
    }

    public GoProSetting getLedBlink() {
        return ledBlink;
    }

    public void setLedBlink(GoProSetting ledBlink) {
        this.ledBlink = ledBlink;
    }

    public GoProSetting getOrientation() {
        return orientation;
    }

    public void setOrientation(GoProSetting orientation) {
        this.orientation = orientation;
    }

    public GoProSetting getBeeps() {
        return beeps;
    }

    public void setBeeps(GoProSetting beeps) {
        this.beeps = beeps;
    }

    public boolean isLocateCamera() {
        return locateCamera;
    }

    public void setLocateCamera(boolean locateCamera) {
        this.locateCamera = locateCamera;
    }

    /**
     * Free-form version text, null until set.
     */
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
