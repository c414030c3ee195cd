/*
 * Holds process-wide streaming and connection settings in one eagerly built instance reached
 * through getInstance(). Public getters expose the values to any caller, while the setters are
 * package-private, so only code in this package can change them at runtime. Two flags are fixed
 * once in the constructor from init methods. isAppThirdParty() combines one of those flags with
 * the calling app's package name.
 */
package com.torterex.wsdk.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public final class GpConfiguration {

    private static final String TAG = GpConfiguration.class.getSimpleName();

    /**
     * Built when the class loads, so the constructor's flags are computed and logged exactly once.
     */
    private static final GpConfiguration mInstance = new GpConfiguration();
    // RTP Payload size = 1316 Bytes
    static final int LTP_PAYLOAD_SIZE = 1316;
    static final int DEFAULT_LTP_DATAGRAM_SIZE = 1328;

    private boolean mPreviewStreamMultipleVclSlicesEnabled = true;
    //camera preview streaming disabled default is false
    private boolean mIsCameraVideoStreamingDisabled = false;
    /**
     * Starts at DEFAULT_LTP_DATAGRAM_SIZE. The setter stores any value exactly as given.
     */
    private int mMaxLtpDatagramSize = DEFAULT_LTP_DATAGRAM_SIZE;
    static final int DEFAULT_PREVIEW_STREAM_BITRATE = 700000;
    private int mPreviewStreamVideoBitrate = DEFAULT_PREVIEW_STREAM_BITRATE;

    static final int DEFAULT_WIFI_STATUS_POLLING_INTERVAL_CAMERA = -1;
    /**
     * Begins at -1 and then holds whatever interval the setter receives, with no range check.
     */
    private int mWifiStatusUpdatePollingIntervalMs = DEFAULT_WIFI_STATUS_POLLING_INTERVAL_CAMERA;

    private final boolean mAlwaysUseHttpAsyncStatusUpdater;
    private final boolean mIsMockGpdpThirdPartyApp;

    private GpConfiguration() {
        // Computed once here and kept in final fields, so every later call sees the same answer.
        mAlwaysUseHttpAsyncStatusUpdater = initAlwaysUseHttpAsyncStatusUpdater();
        Log.d(TAG, "mAlwaysUseHttpAsyncStatusUpdater: " + mAlwaysUseHttpAsyncStatusUpdater);

        mIsMockGpdpThirdPartyApp = initIsMockGpdpThirdPartyApp();
        Log.d(TAG, "mIsMockGpdpThirdPartyApp: " + mIsMockGpdpThirdPartyApp);
    }

    public static GpConfiguration getInstance() {
        return mInstance;
    }

    public int getMaxLtpDatagramSize() {
        return mMaxLtpDatagramSize;
    }

    void setMaxLtpDatagramSize(int maxLtpDatagramSize) {
        mMaxLtpDatagramSize = maxLtpDatagramSize;
    }

    public boolean isPreviewStreamMultipleVclSlicesEnabled() {
        return mPreviewStreamMultipleVclSlicesEnabled;
    }

    void setPreviewStreamMultipleVclSlicesEnabled(boolean enable) {
        mPreviewStreamMultipleVclSlicesEnabled = enable;
    }

    public boolean isCameraVideoStreamingDisabled() {
        return mIsCameraVideoStreamingDisabled;
    }

    void setCameraPreviewStreamingDisabled(boolean disableVideoStreaming) {
        mIsCameraVideoStreamingDisabled = disableVideoStreaming;
    }

    public int getPreviewStreamVideoBitrate() {
        return mPreviewStreamVideoBitrate;
    }

    void setPreviewStreamVideoBitrate(int bitrate) {
        mPreviewStreamVideoBitrate = bitrate;
    }

    public int getWifiStatusUpdaterPollingInterval() {
        return mWifiStatusUpdatePollingIntervalMs;
    }

    void setWifiStatusUpdaterPollingInterval(int intervalMs) {
        mWifiStatusUpdatePollingIntervalMs = intervalMs;
    }

    private boolean isMockGpdpThirdPartyApp() {
        return mIsMockGpdpThirdPartyApp;
    }

    /**
     * The camera's address on its own Wi-Fi. Read at each call: the system property
     * "wsdk.camera.ip" points it elsewhere (a stand-in camera on this machine).
     */
    public String getCameraIpAddress() {
        return System.getProperty("wsdk.camera.ip", "10.5.5.9");
    }

    public boolean alwaysUseHttpAsyncStatusUpdater() {
        return mAlwaysUseHttpAsyncStatusUpdater;
    }

    /**
     * Returns true at once when the mock flag is set. Otherwise, a null context or an empty
     * package name leaves the result false. Only a non-empty name outside the prefix makes it
     * true.
     */
    public boolean isAppThirdParty(Context context) {
        boolean thirdParty = false;

        if (isMockGpdpThirdPartyApp()) {
            return true;

        } else if (context != null) {
            final String packageName = context.getPackageName();
            // The trailing dot matters. "com.torterex.app" is first party, but "com.goproapp" counts
            // as third party.
            if (!TextUtils.isEmpty(packageName) && !packageName.startsWith("com.torterex.")) {
                thirdParty = true;
            }
            Log.d(TAG, "isAppThirdParty: app package name=" + packageName + ", isThirdParty=" + thirdParty);
        }
        return thirdParty;
    }

    /**
     * Both init methods return a fixed false, so the async updater flag and the mock flag are
     * false in every instance.
     */
    private boolean initAlwaysUseHttpAsyncStatusUpdater() {
        return false;
    }

    private boolean initIsMockGpdpThirdPartyApp() {
        return false;
    }
}
