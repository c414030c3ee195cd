package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.torterex.common.GPHttpUtil;
import com.torterex.wsdk.domain.camera.HttpResponse;
import com.torterex.wsdk.domain.camera.IHttpClient;
import com.torterex.wsdk.domain.camera.network.WolMagicPacket;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.ICameraCommand;
import com.torterex.wsdk.domain.camera.response.CameraHttpResponse;

import java.io.IOException;
import java.util.Locale;

/**
 * Command sender of gpControl cameras over Wi-Fi. Commands are GETs on port 80 of the camera:
 * sendCommand(path) asks http://ip:80/gp/gpControl + path, sendToBoss(fullPath) asks
 * http://ip:80 + fullPath, fetchSettings() asks http://ip:80/gp/gpControl for the settings JSON.
 * Power-on is a wake-on-LAN packet to UDP port 9 of the camera.
 */
public class GpControlHttpCommandSender extends HttpSenderBase {

    private static final String TAG = GpControlHttpCommandSender.class.getSimpleName();

    private static final int GPCONTROL_PORT = 80;
    private static final String GPCONTROL_PATH = "/gp/gpControl";
    private static final int WOL_PORT = 9;
    private static final int FETCH_SETTINGS_TIMEOUT_MS = 10000;

    private final String mMacAddress;

    /**
     * @param macAddress the camera's Wi-Fi MAC address, which the wake-on-LAN packet carries
     */
    public GpControlHttpCommandSender(Context context, String ipAddress, String macAddress, IHttpClient httpClient) {
        super(ipAddress, httpClient);
        mMacAddress = macAddress;
    }

    @Override
    public <T> CameraCommandResult<T> process(ICameraCommand<T> command) {
        return command.execute(this);
    }

    /**
     * Sends a gpControl command; path starts with "/", e.g. "/command/system/sleep".
     *
     * @return true when the camera answered 2xx
     */
    public boolean sendCommand(String path) {
        return sendCommandWithTimeout(path, DEFAULT_TIMEOUT_MS);
    }

    public boolean sendCommandWithTimeout(String path, int timeoutMs) {
        return sendGet(getBaseUrl() + GPCONTROL_PATH + path, timeoutMs);
    }

    /**
     * Sends a gpControl command with its parameter as p, e.g. "/command/shutter" and "1" ask
     * /gp/gpControl/command/shutter?p=1.
     */
    public boolean sendCommand(String path, String parameter, int timeoutMs) {
        return sendCommandWithTimeout(path + "?p=" + parameter, timeoutMs);
    }

    /**
     * Sends a full path on the camera's web server, e.g. "/gp/gpControl/execute?p1=...".
     */
    public boolean sendToBoss(String fullPath) {
        return sendGet(getBaseUrl() + fullPath, DEFAULT_TIMEOUT_MS);
    }

    /**
     * Asks a gpControl command and keeps the answer's bytes, e.g. "info" asks /gp/gpControl/info.
     * A request that gets no answer comes back with response code 0.
     */
    public CameraHttpResponse sendCommandWithResponse(String command) {
        String path = command.startsWith("/") ? command : "/" + command;
        try {
            Pair<byte[], Integer> answer = get(getBaseUrl() + GPCONTROL_PATH + path, DEFAULT_TIMEOUT_MS);
            return new CameraHttpResponse(answer.second, answer.first);
        } catch (IOException e) {
            Log.w(TAG, "sendCommandWithResponse: no answer to " + path, e);
            return new CameraHttpResponse(0, null);
        }
    }

    /**
     * GETs the camera's settings JSON; the body is the raw bytes of any answer.
     */
    public HttpResponse<byte[]> fetchSettings() throws IOException {
        Pair<byte[], Integer> answer = get(getBaseUrl() + GPCONTROL_PATH, FETCH_SETTINGS_TIMEOUT_MS);
        return new HttpResponse<>(answer.second, GPHttpUtil.isSuccess(answer.second) ? answer.first : null);
    }

    /**
     * Sends the wake-on-LAN magic packet for the camera's MAC address to UDP port 9 of the camera.
     */
    public void sendWolPacket() throws IOException {
        String mac = new WolMagicPacket(mMacAddress, getIpAddress(), WOL_PORT).send();
        Log.d(TAG, "sendWolPacket: sent for " + mac);
    }

    private String getBaseUrl() {
        return String.format(Locale.US, "http://%s:%d", getIpAddress(), GPCONTROL_PORT);
    }
}
