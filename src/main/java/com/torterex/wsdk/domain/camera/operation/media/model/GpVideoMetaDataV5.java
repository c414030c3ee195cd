/*
 * Turns the camera's video metadata JSON into an object through Gson. It has the same fields and
 * JSON keys as GpVideoMetaDataV4, plus "mahs", which is returned as a plain int. The getters
 * derive values in the same ways: positive ints become true flags, creation seconds become a Date,
 * the fps pair becomes a frame rate, and the raw scanning-method and audio-option values pass
 * through the enums' toEnum methods. The no-arg constructor seeds an empty highlight list for
 * documents that lack "hi".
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
 * Encapsulates the metadata reported for a video file.
 */
public class GpVideoMetaDataV5 {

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
     * This is the only key not parsed by GpVideoMetaDataV4. It is returned unchanged by
     * getMaxAutoHighlightScore and stays 0 when absent.
     */
    @Expose
    @SerializedName("mahs")
    private int mMaxAutoHighlightScore;

    /**
     * Zero arg constructor for Gson
     */
    public GpVideoMetaDataV5() {
        // Gson builds the object through this constructor before it fills the fields. Without a
        // "hi" key, getHighLightTimes returns this empty list rather than null.
        mHighLightTimes = new ArrayList<>();
    }

    /**
     * Instantiates the model from the supplied stream. Parsing is done using Gson.
     */
    public static GpVideoMetaDataV5 newInstance(InputStream is) {
        Gson gson = new Gson();
        // Default Gson ignores @Expose, and missing keys leave fields at 0 or null. The reader
        // uses the platform default charset, and the stream is not closed here.
        return gson.fromJson(new InputStreamReader(is), GpVideoMetaDataV5.class);
    }

    public GpAudioOptionEnum getAudioOption() {
        // Converts the raw "ao" string on every call, which may be null when absent, through
        // GpAudioOptionEnum.toEnum.
        return GpAudioOptionEnum.toEnum(mAudioOption);
    }

    public boolean isClip() {
        // The boolean getters are true only for positive values. Zero, a negative value or a
        // missing key reads as false.
        return isClip > 0;
    }

    public Date getCreatedAt() {
        // Seconds are scaled to milliseconds. For example, 1500000000 becomes 1500000000000 ms,
        // and a missing "cre" gives the epoch.
        return new Date(TimeUnit.SECONDS.toMillis(mCreateSecondsFromEpoch));
    }

    public int getDurationSeconds() {
        return mDurationSeconds;
    }

    public boolean isEisEnabled() {
        return mIsEisEnabled > 0;
    }

    public double getFps() {
        // For example, fps 60000 with fps_denom 1001 gives about 59.94. A zero or missing
        // denominator returns fps as is, so 60 gives 60.0, with no division by zero.
        return mFpsDenominator == 0 ? mFpsNumerator : mFpsNumerator / (double) mFpsDenominator;
    }

    public String getGumi() {
        return mGumi;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getHighlightCount() {
        return mHighlightCount;
    }

    public List<Integer> getHighLightTimes() {
        // Returns the list held by this object, not a copy, so changes a caller makes show up
        // here.
        return mHighLightTimes;
    }

    public int getLowResFileSizeBytes() {
        return mLowResFileSizeBytes;
    }

    public int getMaxAutoHighlightScore() {
        return mMaxAutoHighlightScore;
    }

    public boolean isMetaDataAvailable() {
        return isMetaDataAvailable > 0;
    }

    public GpVideoScanningMethodEnum getVideoScanningMethod() {
        // Converts the raw "prog" int on every call, so the result depends entirely on
        // GpVideoScanningMethodEnum.toEnum.
        return GpVideoScanningMethodEnum.toEnum(mVideoScanningMethod);
    }

    public boolean isProtuneAudioEnabled() {
        return mIsProtuneAudioEnabled > 0;
    }

    public long getFileSizeBytes() {
        return mFileSizeBytes;
    }

    public boolean isSubsampled() {
        return mIsSubsampled > 0;
    }

    public boolean isTranscoded() {
        return mIsTranscoded > 0;
    }

    public int getWidth() {
        return mWidth;
    }
}
