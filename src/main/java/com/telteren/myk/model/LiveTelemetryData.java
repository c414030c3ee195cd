/*
 * Carries what is needed to place one rendered telemetry gauge over a video: the gauge type, its
 * bitmap, the four black margins around the video image and the gauge start point. It is a mutable
 * holder with no calculations. Margin and position values are used exactly as the caller set them.
 */
package com.telteren.myk.model;

import android.graphics.Bitmap;

public class LiveTelemetryData {
    private TelemetryGaugeType type;

    public TelemetryGaugeType getType() {
        return type;
    }

    public void setType(TelemetryGaugeType type) {
        this.type = type;
    }

    /**
     * Holds only the bitmap reference; this class never copies or recycles it.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    private Bitmap bitmap;

    public float getVideoBlackMarginLeft() {
        return videoBlackMarginLeft;
    }

    public void setVideoBlackMarginLeft(float videoBlackMarginLeft) {
        this.videoBlackMarginLeft = videoBlackMarginLeft;
    }

    public float getVideoBlackMarginRight() {
        return videoBlackMarginRight;
    }

    public void setVideoBlackMarginRight(float videoBlackMarginRight) {
        this.videoBlackMarginRight = videoBlackMarginRight;
    }

    public float getVideoBlackMarginTop() {
        return videoBlackMarginTop;
    }

    public void setVideoBlackMarginTop(float videoBlackMarginTop) {
        this.videoBlackMarginTop = videoBlackMarginTop;
    }

    public float getVideoBlackMarginBottom() {
        return videoBlackMarginBottom;
    }

    public void setVideoBlackMarginBottom(float videoBlackMarginBottom) {
        this.videoBlackMarginBottom = videoBlackMarginBottom;
    }

    /**
     * Margins default to 0 and have no range check. Nothing here combines them with the gauge
     * position.
     */
    private float videoBlackMarginLeft;
    private float videoBlackMarginRight;
    private float videoBlackMarginTop;
    private float videoBlackMarginBottom;

    public float getGaugeStartX() {
        return gaugeStartX;
    }

    public void setGaugeStartX(float gaugeStartX) {
        this.gaugeStartX = gaugeStartX;
    }

    public float getGaugeStartY() {
        return gaugeStartY;
    }

    public void setGaugeStartY(float gaugeStartY) {
        this.gaugeStartY = gaugeStartY;
    }

    /**
     * Start point of the gauge, stored separately from the margins. Both default to 0.
     */
    private float gaugeStartX;
    private float gaugeStartY;

}
