package com.torterex.wsdk.domain.camera.network.wifi;

import android.util.Log;
import android.util.Pair;

import com.torterex.common.GPHttpUtil;
import com.torterex.wsdk.domain.camera.HttpResponse;
import com.torterex.wsdk.domain.camera.IHttpClient;
import com.torterex.wsdk.domain.camera.IHttpResponseHandler;
import com.torterex.wsdk.domain.camera.sender.CommandConfig;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Base of the Wi-Fi (HTTP) command senders: the camera's address and the HTTP client every request
 * goes through. URL templates given to send() carry the address as %1$s.
 */
public abstract class HttpSenderBase implements ICameraCommandSender {

    private static final String TAG = HttpSenderBase.class.getSimpleName();

    /**
     * Timeout of a command that names none.
     */
    static final int DEFAULT_TIMEOUT_MS = 5000;

    private final String mIpAddress;
    private final IHttpClient mHttpClient;

    HttpSenderBase(String ipAddress, IHttpClient httpClient) {
        mIpAddress = ipAddress;
        mHttpClient = httpClient;
    }

    /**
     * The camera's address on its Wi-Fi network.
     */
    public String getIpAddress() {
        return mIpAddress;
    }

    /**
     * GETs the URL made from the template and the camera's address, and parses a 2xx body with
     * the handler. The client has one timeout for connect and read; the longer of the two given is
     * used. Any other answer comes back with its code and no body.
     *
     * @throws IOException when the camera does not answer (java.net.SocketTimeoutException when
     *                     it does not answer in time)
     */
    public <T> HttpResponse<T> send(String urlTemplate, int connectTimeoutMs, int readTimeoutMs,
                                    IHttpResponseHandler<T> responseHandler) throws IOException {
        String url = String.format(Locale.US, urlTemplate, mIpAddress);
        Pair<byte[], Integer> answer = get(url, Math.max(connectTimeoutMs, readTimeoutMs));
        T body = null;
        if (GPHttpUtil.isSuccess(answer.second) && answer.first != null) {
            body = responseHandler.handleResponse(new ByteArrayInputStream(answer.first));
        }
        return new HttpResponse<>(answer.second, body);
    }

    /**
     * GETs the URL; the answer is the body bytes and the response code.
     */
    Pair<byte[], Integer> get(String url, int timeoutMs) throws IOException {
        Log.d(TAG, "GET " + url);
        return mHttpClient.sendGETHttpResponse(url, timeoutMs);
    }

    /**
     * GETs the URL; true for a 2xx answer, false for any other answer or none.
     */
    boolean sendGet(String url, int timeoutMs) {
        try {
            return GPHttpUtil.isSuccess(get(url, timeoutMs).second);
        } catch (IOException e) {
            Log.w(TAG, "GET failed: " + url, e);
            return false;
        }
    }

    /**
     * The Wi-Fi command keys this client can send.
     */
    @Override
    public boolean isCommandSupported(String commandKey) {
        return CommandConfig.getWifiSupportedCommands().contains(commandKey);
    }

    @Override
    public boolean isCommandAvailable(String commandKey) {
        return isCommandSupported(commandKey);
    }

    /**
     * Each request opens its own connection, so there is nothing to restart.
     */
    @Override
    public void restartCommandSender() {
    }

    /**
     * Each request opens its own connection, so there is nothing to release.
     */
    @Override
    public void finish() {
    }
}
