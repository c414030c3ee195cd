/*
 * Holds one set of streaming settings: camera guid, server address, LTP flag, datagram and
 * download buffer sizes, buffering threshold and video PIDs. The nested Builder seeds its defaults
 * from the GpConfiguration singleton when it is constructed. build() and copy() both go through
 * private constructors that copy each field reference as is, so a copy shares the videoPids array
 * with its source. equals and hashCode use the same six fields and leave videoPids out, so two
 * configurations that differ only in their PIDs compare as equal and hash alike.
 */
package com.torterex.wsdk.streaming;

import android.text.TextUtils;
import android.util.Log;

import com.torterex.wsdk.internal.GpConfiguration;

public class StreamConfiguration {

    private static final String TAG = StreamConfiguration.class.getSimpleName();

    public final String cameraGuid;
    public final String serverIp;
    public final boolean useLtp;
    public final int maxLtpDatagramSize;
    public final int downloadBufferSize;
    public final long bufferingThresholdUs;
    public final int[] videoPids;

    /**
     * Takes each value straight from the builder; videoPids keeps the very array given to
     * setVideoPids, so later writes to that array show through here.
     */
    private StreamConfiguration(Builder builder) {
        super();
        cameraGuid = builder.mCameraGuid;
        serverIp = builder.mServerIp;
        useLtp = builder.mUseLtp;
        maxLtpDatagramSize = builder.mMaxLtpDatagramSize;
        downloadBufferSize = builder.mDownloadBufferSize;
        bufferingThresholdUs = builder.mBufferingThresholdUs;
        videoPids = builder.mVideoPids;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;

        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        // Both sides are logged on every comparison that gets past the null and identity checks,
        // and obj.toString() runs before the type check.
        Log.d(TAG, "this: " + toString());
        Log.d(TAG, "other: " + obj.toString());

        if (!(obj instanceof StreamConfiguration)) {
            Log.w(TAG, "equals: other not of type StreamConfiguration");
            return false;
        }

        final StreamConfiguration other = (StreamConfiguration) obj;

        // TextUtils.equals treats two null strings as equal, matching hashCode's use of 0 for null
        // strings; videoPids is not compared.
        if ((   TextUtils.equals(other.cameraGuid, this.cameraGuid) && TextUtils
                .equals(other.serverIp, this.serverIp)) && (other.useLtp == this.useLtp)
                && (other.maxLtpDatagramSize == this.maxLtpDatagramSize)
                && (other.downloadBufferSize == this.downloadBufferSize)
                && (other.bufferingThresholdUs == this.bufferingThresholdUs) ) {
            isEqual = true;
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 17;
        result = prime * result + (cameraGuid == null ? 0 : cameraGuid.hashCode());
        result = prime * result + (serverIp == null ? 0 : serverIp.hashCode());
        result = prime * result + (useLtp ? 1 : 0);
        result = prime * result + maxLtpDatagramSize;
        result = prime * result + downloadBufferSize;
        // Folds the 64-bit threshold into an int by XORing its high and low halves, e.g. 1L<<32
        // becomes 0x100000001 and then the int 1.
        result = prime * result + (int) (bufferingThresholdUs ^ (bufferingThresholdUs >>> 32));
        return result;
    }

    public StreamConfiguration copy() {
        return new StreamConfiguration(this);
    }

    /**
     * Field-by-field copy behind copy(); the videoPids array is shared, not duplicated.
     */
    private StreamConfiguration(StreamConfiguration obj) {
        super();

        cameraGuid = obj.cameraGuid;
        serverIp = obj.serverIp;
        useLtp = obj.useLtp;
        maxLtpDatagramSize = obj.maxLtpDatagramSize;
        downloadBufferSize = obj.downloadBufferSize;
        bufferingThresholdUs = obj.bufferingThresholdUs;
        videoPids = obj.videoPids;
    }

    @Override
    public String toString() {
        return "camguid/serverip/useltp/maxdgramsize/dlbufsize/vidsampbufsize/bufthresh/sliceen,"
                + cameraGuid
                + "," + serverIp
                + "," + useLtp
                + "," + maxLtpDatagramSize
                + "," + downloadBufferSize
                + "," + bufferingThresholdUs;
    }

    /**
     * Fields are package-private and read directly by the private constructor; datagram and
     * download buffer sizes have no setters, so they always come from the defaults below.
     */
    public static class Builder {

        String mCameraGuid;
        String mServerIp;
        boolean mUseLtp;
        long mBufferingThresholdUs;
        int[] mVideoPids;
        int mMaxLtpDatagramSize;
        int mDownloadBufferSize;

        public Builder() {
            super();

            mCameraGuid = "";
            // Server address defaults to the camera IP held by GpConfiguration;
            // mBufferingThresholdUs stays 0 unless set.
            mServerIp = GpConfiguration.getInstance().getCameraIpAddress();
            mVideoPids = new int[0];
            mUseLtp = true;
            // The download size below divides by this value, so a datagram size of 0 throws
            // ArithmeticException; with 1400 it gives 131072/1400 = 93 datagrams, i.e. 130200
            // bytes.
            mMaxLtpDatagramSize = GpConfiguration.getInstance().getMaxLtpDatagramSize();
            // round the download buffer down to a whole number of datagrams
            mDownloadBufferSize = (
                    131072
                    / mMaxLtpDatagramSize) * mMaxLtpDatagramSize;

            Log.d(TAG, "maxdgsize/dlbufsize,"
                    + mMaxLtpDatagramSize + "," + mDownloadBufferSize);
        }

        public Builder setCameraGuid(String cameraGuid) {
            mCameraGuid = cameraGuid;
            return this;
        }

        public Builder setServerIp(String serverIp) {
            mServerIp = serverIp;
            return this;
        }

        public Builder setUseLtp(boolean useLtp) {
            mUseLtp = useLtp;
            return this;
        }

        public Builder setBufferingThresholdUs(long bufferingThresholdUs) {
            mBufferingThresholdUs = bufferingThresholdUs;
            return this;
        }

        /**
         * Calling with no arguments stores an empty array; an explicit null array is stored as
         * null.
         */
        public Builder setVideoPids(int... videoPids) {
            mVideoPids = videoPids;
            return this;
        }

        public StreamConfiguration build() {
            return new StreamConfiguration(this);
        }
    }
}
