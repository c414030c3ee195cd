package com.torterex.wsdk.domain.camera.network.wifipair;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.torterex.wsdk.domain.camera.SingleConnectionHttpClient;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Locale;

import javax.net.ssl.SSLException;

/**
 * Wi-Fi PIN pairing with a camera. The PIN goes over HTTPS to the camera's pairing endpoint,
 * https://ip/gp/gpControl/command/wireless/pair/pin?pin=&lt;pin&gt;&amp;mac=&lt;camera MAC&gt;. A
 * camera waiting for a PIN answers 200 when the PIN is right and 401 when it is not; a camera that
 * is not pairing answers anything else or nothing, which reads as "not in pairing mode".
 */
public class WifiPairingHelper {

    private static final String TAG = WifiPairingHelper.class.getSimpleName();

    private static final String PAIR_URL = "https://%s/gp/gpControl/command/wireless/pair/pin?pin=%s&mac=%s";
    private static final int PAIR_TIMEOUT_MS = 5000;

    private static final int FAILURE_NONE = 0;
    private static final int FAILURE_CONNECTION = 100;
    private static final int FAILURE_SSL = 101;
    private static final int FAILURE_TIMEOUT = 102;

    public WifiPairingHelper(Context context) {
    }

    /**
     * Sends the PIN to the camera at ipAddress. Blocks until the camera answers or the request
     * fails.
     */
    public WifiPairingResult pair(String pin, String macAddress, String ipAddress) {
        String url = String.format(Locale.US, PAIR_URL, ipAddress, Uri.encode(pin), Uri.encode(macAddress));
        try {
            Pair<byte[], Integer> answer = SingleConnectionHttpClient.Instance.sendGETHttpResponse(url, PAIR_TIMEOUT_MS);
            return new WifiPairingResult(answer.second, FAILURE_NONE, "answered " + answer.second);
        } catch (SSLException e) {
            Log.w(TAG, "pair: no secure connection to " + ipAddress, e);
            return new WifiPairingResult(0, FAILURE_SSL, e.getMessage());
        } catch (SocketTimeoutException e) {
            Log.w(TAG, "pair: timeout on " + ipAddress);
            return new WifiPairingResult(0, FAILURE_TIMEOUT, e.getMessage());
        } catch (IOException e) {
            Log.w(TAG, "pair: no answer from " + ipAddress + ": " + e.getMessage());
            return new WifiPairingResult(0, FAILURE_CONNECTION, e.getMessage());
        }
    }

    /**
     * The camera's answer to a PIN. httpStatus is 0 when there was none; failureCode then tells
     * why: 101 no secure connection, 102 timeout, 100 any other failure.
     */
    public static class WifiPairingResult {
        public final boolean success;
        public final int httpStatus;
        public final int failureCode;
        public final String message;

        WifiPairingResult(int httpStatus, int failureCode, String message) {
            this.success = httpStatus == 200;
            this.httpStatus = httpStatus;
            this.failureCode = failureCode;
            this.message = message;
        }

        /**
         * True when the camera handled the PIN, i.e. it is waiting for one.
         */
        public boolean isInPairingMode() {
            return httpStatus == 200 || httpStatus == 401;
        }

        public boolean isPinInvalid() {
            return httpStatus == 401;
        }
    }
}
