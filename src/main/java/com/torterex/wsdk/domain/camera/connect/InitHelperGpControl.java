/*
 * Builds a CameraDefinition for a camera reached over HTTP. It first asks for camera info via the
 * "info" command and, if that works, tries a cached settings protobuf keyed by the firmware
 * version. Otherwise it fetches the settings JSON, retrying up to three times with a one-second
 * pause between tries. A successful fetch is returned, and its protobuf form is cached under the
 * firmware version read from the JSON itself. Failures end in a null result rather than an
 * exception.
 */
package com.torterex.wsdk.domain.camera.connect;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.torterex.common.GPStreamUtil;
import com.torterex.wsdk.domain.camera.HttpResponse;
import com.torterex.wsdk.domain.camera.connect.model.CameraDefinition;
import com.torterex.wsdk.domain.camera.network.dto.settings.Settings;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.response.CameraHttpResponse;
import com.torterex.wsdk.domain.camera.setting.ILabelLookup;
import com.torterex.wsdk.domain.camera.setting.parser.GsonCameraInfoResponse;
import com.torterex.wsdk.domain.camera.setting.parser.GsonSettingModels;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

public class InitHelperGpControl {
    private static final String TAG = InitHelperGpControl.class.getSimpleName();

    private static final int MAX_CAMERA_DEFINITION_ATTEMPTS = 3;
    private static final int RETRY_WAIT_TIME_MS = 1000;

    private final Context mContext;
    private final ILabelLookup mLabelLookup;
    private final CameraDefinitionHelper mDefinitionHelper;

    public InitHelperGpControl(Context context, ILabelLookup labelLookup) {
        mContext = context;
        // A null label lookup is replaced by ILabelLookup.EMPTY, so later code never receives
        // null.
        mLabelLookup = labelLookup != null ? labelLookup : ILabelLookup.EMPTY;
        mDefinitionHelper = new CameraDefinitionHelper();
    }

    public CameraDefinition fetchCameraDefinition(GpControlHttpCommandSender gpControlCommandSender) {
        GsonSettingModels.CameraInfo cameraInfo = getCameraInfo(gpControlCommandSender);
        // Without camera info there is no firmware version to key the cache, so the cache is
        // skipped and the settings are fetched directly.
        if (cameraInfo == null) {
            Log.w(TAG, "fetchCameraDefinition: unable to get camera info from camera. Camera may not support this.");
        } else {
            final String firmwareVersion = cameraInfo.firmware_version;

            byte[] bytes = mDefinitionHelper.getCachedSettingsProto(mContext, firmwareVersion);

            // An empty cached array means there is no entry for this firmware, so the network
            // fetch is used.
            if (bytes.length != 0) {
                ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
                try {
                    Settings protobuf = Settings.ADAPTER.decode(inputStream);
                    return mDefinitionHelper.createCameraDefinition(mContext, protobuf, mLabelLookup, cameraInfo);
                } catch (CameraDefinitionHelper.NeedsRetryException | IOException e) {
                    Log.w(TAG, "fetchCameraDefinition: unable to create camera definition from cache", e);
                } finally {
                    GPStreamUtil.closeQuietly(inputStream);
                }
            }
        }

        try {
            return fetchRetryHelper(gpControlCommandSender, 1);
        } catch (InterruptedException | IOException e) {
            // Restores the thread's interrupt flag, which Thread.sleep cleared when it threw, so
            // callers can still see the interruption.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            Log.w(TAG, "fetchCameraDefinition: unable to fetch settings", e);
            return null;
        }
    }

    /**
     * Recursive retry that starts at attempt 1. Timeouts, connection failures and
     * NeedsRetryException lead to a one-second sleep and the next attempt; any other IOException
     * goes to the caller. After attempt 3 fails, the call with attempt 4 returns null.
     */
    private CameraDefinition fetchRetryHelper(GpControlHttpCommandSender gpControlCommandSender, int attempt) throws InterruptedException, IOException {
        if (attempt > MAX_CAMERA_DEFINITION_ATTEMPTS) {
            Log.w(TAG, "fetchRetryHelper: max attempts exceeded");
            return null;
        }
        try {
            HttpResponse response = gpControlCommandSender.fetchSettings();
            // Accepts any 2xx status by integer division. For example, 204/100 is 2 and is
            // accepted, while 302/100 is 3 and is retried.
            if (response.getResponseCode() / 100 != 2) {
                Log.w(TAG, "fetchRetryHelper: fetch error: " + response.getResponseCode());
                throw new CameraDefinitionHelper.NeedsRetryException();
            }
            byte[] settingsJson = (byte[]) response.getBody();
            final CameraDefinition cameraDefinition = createGpControlCameraDefinition(settingsJson);
            if (cameraDefinition == null) {
                Log.w(TAG, "fetchRetryHelper: error parsing settings.json into a Camera Definition. " +
                        "Settings json content length=" + (settingsJson == null ? 0 : settingsJson.length));
                throw new CameraDefinitionHelper.NeedsRetryException();
            }

            // A parse failure here only disables caching; the definition built above is still
            // returned.
            GsonSettingModels.GsonSettingResponse gsr = null;
            try {
                gsr = GsonSettingModels.GsonSettingResponse.newInstance(new ByteArrayInputStream(settingsJson));
            } catch (JsonParseException e) {
                Log.w(TAG, "fetchRetryHelper, saveCachedSettingsProto: error parsing settings.json content", e);
            }
            // The cache key comes from the downloaded JSON's own info block, not from the earlier
            // "info" command, so caching works even when that command failed.
            final String firmwareVersion = gsr == null ? "" : gsr.info.firmware_version;

            if (!TextUtils.isEmpty(firmwareVersion)) {
                Settings protoBuf = gsr.toProto();
                mDefinitionHelper.saveCachedSettingsProto(mContext, firmwareVersion, protoBuf.encode(), 0, false);
            }
            return cameraDefinition;
        } catch (CameraDefinitionHelper.NeedsRetryException | SocketTimeoutException | ConnectException e) {
            Log.w(TAG, "gpControl fetch settings attenpt #" + attempt + " - timeout exception. Is camera off?", e);
            //  fall through to the retry logic below
        }
        Thread.sleep(RETRY_WAIT_TIME_MS);
        return fetchRetryHelper(gpControlCommandSender, attempt + 1);
    }

    /**
     * Tries the "info" command up to three times with no pause between tries. Non-success replies
     * and any parsing error count as failed tries, and null is returned if all of them fail.
     */
    private GsonSettingModels.CameraInfo getCameraInfo(GpControlHttpCommandSender gpControlCommandSender) {
        GsonSettingModels.CameraInfo cameraInfo = null;

        int tries = 1;
        do {
            CameraHttpResponse cameraInfoJson = gpControlCommandSender.sendCommandWithResponse("info");
            if (cameraInfoJson.isSuccess()) {
                InputStreamReader reader = null;
                try {
                    reader = new InputStreamReader(new ByteArrayInputStream(cameraInfoJson.getResponse()));
                    GsonCameraInfoResponse cameraInfoResponse = new Gson().fromJson(reader, GsonCameraInfoResponse.class);
                    if (cameraInfoResponse != null) {
                        cameraInfo = cameraInfoResponse.info;
                    }
                } catch (Throwable t) {
                    Log.w(TAG, "getCameraInfo: error, unable to get camera info", t);
                } finally {
                    GPStreamUtil.closeQuietly(reader);
                }
            }
            tries++;
        }
        while (cameraInfo == null && tries <= MAX_CAMERA_DEFINITION_ATTEMPTS);
        return cameraInfo;
    }

    private CameraDefinition createGpControlCameraDefinition(byte[] jsonStringBytes) throws CameraDefinitionHelper.NeedsRetryException {
        // Uses the overload without camera info, and fetchRetryHelper treats a null result as a
        // failure that needs a retry.
        return mDefinitionHelper.createCameraDefinition(mContext, new ByteArrayInputStream(jsonStringBytes), mLabelLookup);
    }
}
