/*
 * Turns the camera's photo metadata JSON into an object through Gson, using the short JSON keys
 * named in each @SerializedName. The getters turn the int flags into booleans and the creation
 * time in seconds into a Date. There are no setters, so values come only from parsing.
 */
package com.torterex.wsdk.domain.camera.operation.media.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Photo metadata as reported by the camera in JSON form.
 */
public class GpPhotoMetaData {

    @Expose
    @SerializedName("s")
    private long mFileSizeBytes;

    @Expose
    @SerializedName("cre")
    private long mCreateSecondsFromEpoch;

    @Expose
    @SerializedName("raw")
    private int mIsRaw;

    @Expose
    @SerializedName("w")
    private int mWidth;

    @Expose
    @SerializedName("h")
    private int mHeight;

    @Expose
    @SerializedName("gumi")
    private String mGumi;

    @Expose
    @SerializedName("us")
    private int mUploadStatus;

    @Expose
    @SerializedName("tr")
    private int mIsTranscoded;

    @Expose
    @SerializedName("hc")
    private int mHighlightCount;

    @Expose
    @SerializedName("eis")
    private int mIsEisEnabled;

    @Expose
    @SerializedName("wdr")
    private int mIsWdrEnabled;

    /**
     * Instantiates the model from the supplied stream. Parsing is done using Gson.
     * Note the caller is responsible for closing the InputStream.
     */
    public static GpPhotoMetaData newInstance(InputStream is) {
        // A default Gson ignores @Expose and fills fields by their @SerializedName keys. Keys
        // absent from the JSON leave the field at 0 or null. The reader uses the platform default
        // charset and is not closed here.
        Gson gson = new Gson();
        return gson.fromJson(new InputStreamReader(is), GpPhotoMetaData.class);
    }

    public String getGumi() {
        return mGumi;
    }

    public Date getCreatedAt() {
        // For example, a "cre" value of 1500000000 seconds becomes a Date at 1500000000000 ms. A
        // missing "cre" gives the epoch.
        return new Date(TimeUnit.SECONDS.toMillis(mCreateSecondsFromEpoch));
    }

    public long getFileSizeBytes() {
        return mFileSizeBytes;
    }

    public boolean isHighlighted() {
        // Each boolean getter is true only for a positive value. Zero, a negative value or a
        // missing key reads as false.
        return mHighlightCount > 0;
    }

    public boolean isEisEnabled() {
        return mIsEisEnabled > 0;
    }

    public boolean isWdrEnabled() {
        return mIsWdrEnabled > 0;
    }

    public boolean isRaw() {
        return mIsRaw > 0;
    }

    public boolean isTranscoded() {
        return mIsTranscoded > 0;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
