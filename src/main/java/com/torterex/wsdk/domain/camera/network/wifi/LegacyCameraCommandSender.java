package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.util.Pair;

import com.torterex.common.GPHttpUtil;
import com.torterex.wsdk.domain.camera.IHttpClient;
import com.torterex.wsdk.domain.camera.ParameterFlag;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.ICameraCommand;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

/**
 * Command sender of legacy (pre-gpControl) cameras over Wi-Fi. A command is a GET of
 * http://ip:port/command, its value as p: sendCommand("bacpac/PW", 1) asks /bacpac/PW?p=%01 (the
 * value as two hex digits). Status comes as binary answers: bacpac/cv (BackPack), bacpac/se
 * (BacPacStatus), camera/se and camera/sx (CamFields) and camera/3D (the second camera of a 3D
 * rig). Media are served on port 8080 like on gpControl cameras.
 */
public class LegacyCameraCommandSender extends HttpSenderBase {

    private static final String TAG = LegacyCameraCommandSender.class.getSimpleName();

    private static final String DCIM_ROOT_FORMAT = "http://%1$s:8080/%2$s/DCIM";
    private static final int SECONDARY_SETTINGS_LENGTH = 11;

    private final int mPort;
    /**
     * The camera model, once the connection has read it from the camera definition.
     */
    private volatile int mModelNumber;

    public LegacyCameraCommandSender(Context context, String ipAddress, int port, IHttpClient httpClient) {
        super(ipAddress, httpClient);
        mPort = port;
    }

    @Override
    public <T> CameraCommandResult<T> process(ICameraCommand<T> command) {
        return command.execute(this);
    }

    public void setModelNumber(int modelNumber) {
        Log.d(TAG, "setModelNumber: " + modelNumber);
        mModelNumber = modelNumber;
    }

    /**
     * Sends the command with the value as two hex digits, e.g. ("bacpac/PW", 1) asks
     * bacpac/PW?p=%01.
     *
     * @return true when the camera answered 2xx
     */
    public boolean sendCommand(String command, int value) {
        return sendCommandWithTimeout(command + String.format(Locale.US, "?p=%%%02x", value & 0xFF), DEFAULT_TIMEOUT_MS);
    }

    /**
     * Sends the command with its parameter as p; ParameterFlag.FLAG_NONE puts the parameter as it
     * is.
     */
    public boolean sendCommand(String command, String parameter, ParameterFlag flag, int timeoutMs) {
        return sendCommandWithTimeout(command + "?p=" + parameter, timeoutMs);
    }

    public boolean sendCommandWithTimeout(String command, int timeoutMs) {
        return sendGet(getCommandUrl(command), timeoutMs);
    }

    /**
     * The root of the camera's media; %1$s is the address and %2$s the videos directory.
     */
    public String getDCIMRootFormatString() {
        return DCIM_ROOT_FORMAT;
    }

    BacPacStatus getBacpacStatus() throws IOException {
        return new BacPacStatus(getBytes("bacpac/se", DEFAULT_TIMEOUT_MS));
    }

    CamFields getCameraSettings() throws IOException {
        return new CamFields(getBytes("camera/se", DEFAULT_TIMEOUT_MS), false);
    }

    CamFields getCameraSettingsExtended() throws IOException {
        return new CamFields(getBytes("camera/sx", DEFAULT_TIMEOUT_MS), true);
    }

    /**
     * The second camera of a 3D rig. Layout of the binary camera/3D answer, numbers big-endian and
     * unsigned: byte 0 status (0 = OK), 1 battery level, 2-3 photos available, 4-5 photos stored,
     * 6-7 video minutes available, 8-9 videos stored, 10 SD card error (non-zero).
     */
    Map<String, Number> getSecondaryCameraSettings() throws IOException {
        byte[] answer = getBytes("camera/3D", DEFAULT_TIMEOUT_MS);
        if (answer.length < SECONDARY_SETTINGS_LENGTH || answer[0] != 0) {
            throw new IOException("invalid camera/3D answer");
        }
        Map<String, Number> settings = new ArrayMap<>();
        settings.put("secondary_camera_battery_level", answer[1] & 0xFF);
        settings.put("secondary_camera_available_photo_count", CamFields.readUnsigned(answer, 2, 2));
        settings.put("secondary_camera_stored_photo_count", CamFields.readUnsigned(answer, 4, 2));
        settings.put("secondary_camera_available_video_minutes", CamFields.readUnsigned(answer, 6, 2));
        settings.put("secondary_camera_stored_video_count", CamFields.readUnsigned(answer, 8, 2));
        settings.put("secondary_camera_is_sderror", answer[10] & 0xFF);
        return settings;
    }

    /**
     * GETs the command and returns the body of a 2xx answer.
     *
     * @throws IOException when there is no 2xx answer (java.net.SocketTimeoutException when the
     *                     camera does not answer in time)
     */
    byte[] getBytes(String command, int timeoutMs) throws IOException {
        Pair<byte[], Integer> answer = get(getCommandUrl(command), timeoutMs);
        if (!GPHttpUtil.isSuccess(answer.second)) {
            throw new IOException(command + " answered " + answer.second + " (model " + mModelNumber + ")");
        }
        return answer.first;
    }

    private String getCommandUrl(String command) {
        String path = command.startsWith("/") ? command.substring(1) : command;
        return String.format(Locale.US, "http://%s:%d/%s", getIpAddress(), mPort, path);
    }
}
