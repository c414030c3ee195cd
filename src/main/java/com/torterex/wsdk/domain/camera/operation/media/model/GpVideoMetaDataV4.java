/*
 * Turns the camera's video metadata JSON into an object through Gson, with fields bound to short
 * JSON keys by @SerializedName. The getters derive values from the raw fields: positive ints
 * become true flags, creation seconds become a Date, and the fps numerator and denominator become
 * a frame rate. The raw scanning-method int and audio-option string are handed to the enums'
 * toEnum methods. The no-arg constructor seeds an empty highlight list, so that list is not null
 * when the key is absent.
 */
package com.torterex.wsdk.domain.camera.operation.media.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Video metadata as reported by the camera in JSON form.
 */
public class GpVideoMetaDataV4 {

    @Expose
    @SerializedName("cl")
    private int isClip;

    @Expose
    @SerializedName("mp")
    private int isMetaDataAvailable;

    @Expose
    @SerializedName("hi")
    private List<Integer> mHighLightTimes;

    @Expose
    @SerializedName("s")
    private long mFileSizeBytes;

    @Expose
    @SerializedName("ls")
    private int mLowResFileSizeBytes;

    @Expose
    @SerializedName("hc")
    private int mHighlightCount;

    @Expose
    @SerializedName("eis")
    private int mIsEisEnabled;

    @Expose
    @SerializedName("subsample")
    private int mIsSubsampled;

    @Expose
    @SerializedName("cre")
    private long mCreateSecondsFromEpoch;

    @Expose
    @SerializedName("w")
    private int mWidth;

    @Expose
    @SerializedName("h")
    private int mHeight;

    @Expose
    @SerializedName("dur")
    private int mDurationSeconds;

    @Expose
    @SerializedName("fps")
    private int mFpsNumerator;

    @Expose
    @SerializedName("fps_denom")
    private int mFpsDenominator;

    @Expose
    @SerializedName("prog")
    private int mVideoScanningMethod;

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
    @SerializedName("ao")
    private String mAudioOption;

    @Expose
    @SerializedName("pta")
    private int mIsProtuneAudioEnabled;

    /**
     * Zero arg constructor for Gson
     */
    public GpVideoMetaDataV4() {
        // Gson builds the object through this constructor before it fills the fields. A JSON
        // document without "hi" therefore keeps this empty list.
        mHighLightTimes = new ArrayList<>();
    }

    /**
     * Instantiates the model from the supplied stream. Parsing is done using Gson.
     */
    public static GpVideoMetaDataV4 newInstance(InputStream is) {
        Gson gson = new Gson();
        // Default Gson ignores @Expose, and missing keys leave fields at 0 or null. The reader
        // uses the platform default charset, and the stream is not closed here.
        return gson.fromJson(new InputStreamReader(is), GpVideoMetaDataV4.class);
    }

    public Date getCreatedAt() {
        // Seconds are scaled to milliseconds. For example, 1500000000 becomes 1500000000000 ms,
        // and a missing "cre" gives the epoch.
        return new Date(TimeUnit.SECONDS.toMillis(mCreateSecondsFromEpoch));
    }

    public long getFileSizeBytes() {
        return mFileSizeBytes;
    }

    public int getHighlightCount() {
        return mHighlightCount;
    }

    public boolean isEisEnabled() {
        // The boolean getters are true only for positive values. Zero, a negative value or a
        // missing key gives false.
        return mIsEisEnabled > 0;
    }

    public boolean isTranscoded() {
        return mIsTranscoded > 0;
    }

    public String getGumi() {
        return mGumi;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public boolean isProtuneAudioEnabled() {
        return mIsProtuneAudioEnabled > 0;
    }

    public boolean isMetaDataAvailable() {
        return isMetaDataAvailable > 0;
    }

    public int getLowResFileSizeBytes() {
        return mLowResFileSizeBytes;
    }

    public boolean isClip() {
        return isClip > 0;
    }

    public boolean isSubsampled() {
        return mIsSubsampled > 0;
    }

    public List<Integer> getHighLightTimes() {
        // Returns the list held by this object, not a copy, so changes a caller makes show up
        // here.
        return mHighLightTimes;
    }

    public int getDurationSeconds() {
        return mDurationSeconds;
    }

    public double getFps() {
        // For example, fps 30000 with fps_denom 1001 gives about 29.97. A zero or missing
        // fps_denom returns fps unchanged, so 30 gives 30.0, and division by zero is avoided.
        return mFpsDenominator == 0 ? mFpsNumerator : mFpsNumerator / (double) mFpsDenominator;
    }

    public GpVideoScanningMethodEnum getVideoScanningMethod() {
        // Converts the raw "prog" int on every call, so the result depends entirely on
        // GpVideoScanningMethodEnum.toEnum.
        return GpVideoScanningMethodEnum.toEnum(mVideoScanningMethod);
    }

    public GpAudioOptionEnum getAudioOption() {
        // Converts the raw "ao" string on every call, which may be null when the key is absent,
        // through GpAudioOptionEnum.toEnum.
        return GpAudioOptionEnum.toEnum(mAudioOption);
    }
}
