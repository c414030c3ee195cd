package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Checks that a camera answers on its Wi-Fi network: probes bacpac/cv, whose answer tells the
 * camera model (BackPack), retrying while the camera wakes up.
 */
public class DefaultWifiConnectionCheck {

    private static final String TAG = DefaultWifiConnectionCheck.class.getSimpleName();

    private static final int BACPAC_CV_TIMEOUT_MS = 3000;

    private final String mIpAddress;

    /**
     * @param ipAddress the camera's address on its Wi-Fi network
     */
    public DefaultWifiConnectionCheck(Context context, String ipAddress) {
        mIpAddress = ipAddress;
    }

    /**
     * Told when a probe got no answer in time; e.g. to wake the camera again.
     */
    public interface ITimeoutHandler {
        void onTimeout();
    }

    /**
     * Probes bacpac/cv through the sender up to maxRetries times, waiting retryBackoffMs between
     * tries; each try that times out is reported to the timeout handler first.
     *
     * @return the camera's answer, or null when no try got a valid one or the wait was interrupted
     */
    public BackPack tryGetBackPackInfo(LegacyCameraCommandSender sender, int maxRetries, int retryBackoffMs,
                                       ITimeoutHandler timeoutHandler) {
        for (int attempt = 1; attempt <= maxRetries; attempt++) {
            try {
                BackPack backPack = BackPack.fromBytes(sender.getBytes("bacpac/cv", BACPAC_CV_TIMEOUT_MS));
                if (backPack != null) {
                    Log.d(TAG, "bacpac/cv of " + mIpAddress + ": model " + backPack.getModel());
                    return backPack;
                }
                Log.w(TAG, "bacpac/cv of " + mIpAddress + ": invalid answer, try " + attempt);
            } catch (SocketTimeoutException e) {
                Log.w(TAG, "bacpac/cv of " + mIpAddress + ": timeout, try " + attempt);
                timeoutHandler.onTimeout();
            } catch (IOException e) {
                Log.w(TAG, "bacpac/cv of " + mIpAddress + ": " + e.getMessage() + ", try " + attempt);
            }

            if (attempt < maxRetries) {
                try {
                    Thread.sleep(retryBackoffMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
        return null;
    }
}
