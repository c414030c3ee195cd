package com.torterex.wsdk.domain.camera.status;

import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.util.Pair;

import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpStatusUpdater;
import com.torterex.wsdk.internal.GpConfiguration;

import java.net.SocketTimeoutException;
import java.util.EnumSet;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Connect to the camera and request the entire status in one request.  There doesn't seem to be a way of pulling down only what the app supports, so the whole thing is consumed and passed along.
 */
class UpdateStatusGpControl extends HttpJsonStatusUpdateListener implements Callable<Void> {
    private static final String TAG = UpdateStatusGpControl.class.getSimpleName();
    /**
     * %1$s is filled with the camera IP address, formatted with Locale.US.
     */
    private static final String GPCONTROL_STATUS_URL = "http://%1$s:8080/gp/gpControl/status";
    /**
     * Number of timeouts in a row before the current network is checked.
     */
    private static final int SEQUENTIAL_STATUS_TIMEOUT_LIMIT = 3;

    private final AtomicInteger mSequentialStatusTimeouts = new AtomicInteger(0);
    private final int mPollingIntervalOverrideMs;
    private final String mStatusUrl;
    private final GoProCamera mCamera;
    private final StatusUpdateHelper mStatusUpdateHelper;
    private GpControlHttpStatusUpdater mUpdater;

    UpdateStatusGpControl(GoProCamera camera, StatusUpdateHelper statusUpdaterHelper, String statusUrl) {
        mCamera = camera;
        mStatusUpdateHelper = statusUpdaterHelper;
        mStatusUrl = statusUrl;
        mPollingIntervalOverrideMs = GpConfiguration.getInstance().getWifiStatusUpdaterPollingInterval();
    }

    UpdateStatusGpControl(GoProCamera camera, StatusUpdateHelper statusUpdaterHelper) {
        this(camera, statusUpdaterHelper, GPCONTROL_STATUS_URL);
    }

    public void setUpdater(GpControlHttpStatusUpdater updater) {
        mUpdater = updater;
    }


    @Override
    public Void call() throws Exception {
        EnumSet<CameraFields> changed = EnumSet.noneOf(CameraFields.class);
        try {
            String url = String.format(Locale.US, mStatusUrl, mCamera.getIpAddress());
            // 5000 ms timeout for each status request.
            Pair<byte[], ?> response = mUpdater.getIHttpClient().sendGETHttpResponse(url, 5000);
            // Any response resets the count, so only consecutive timeouts add up.
            mSequentialStatusTimeouts.set(0);

            // These fields are marked changed before parsing, whether or not the JSON touches
            // them.
            mStatusUpdateHelper.setAlwaysTrueForGpControl(changed);

            JSONObject json = new JSONObject(new String(response.first));
            updateCameraOnState(mCamera, changed, json);
            updateCameraStatus(mStatusUpdateHelper, changed, json);
            updateCameraSettings(mCamera, changed, json);
        } catch (SocketTimeoutException e) {
            handleTimeout(mCamera);
        } catch (Exception e) {
            Log.v(TAG, "gpControl status failed, " + e.getMessage(), e);
        } finally {
            // Runs on success, timeout and any other failure alike.
            if (changed.size() > 0) {
                mCamera.notifyObservers(changed);
            }

            // Possible the camera could be a streaming camera, so it has no fields to update but still needs to be notified of camera status
            // so that the camera gets set to ready for streaming as a result.
            mCamera.notifyStatusObservers();
        }

        return null;
    }

    @Override
    protected void parseCameraStatusUpdate(StatusUpdateHelper statusUpdaterHelper, EnumSet<CameraFields> changed, ArrayMap<String, Number> networkReadyMap, JSONObject json) {
        JsonStatusValueParser parser = new JsonStatusValueParser(json);
        while (parser.parse()) {

            // Manipulate polling period if the status field has polling period info in it
            if ("60".equals(parser.getStatusId()) && mUpdater != null) {
                // Status "60" carries the polling period and is not forwarded as a status. A
                // configured override above 0 takes precedence over the camera's value.
                if (mPollingIntervalOverrideMs > 0) {
                    mUpdater.setPollInterval(mPollingIntervalOverrideMs);
                } else {
                    int pollingPeriod = parser.getInt(0);
                    mUpdater.setPollInterval(pollingPeriod);
                }
            } else {
                statusUpdaterHelper.processCameraStatusUpdate(changed, networkReadyMap, parser.getStatusId(), parser);
            }

        }
    }

    private void handleTimeout(GoProCamera camera) {
        // For example, the third timeout in a row triggers the check. The count keeps rising until
        // a response arrives, so every later timeout also checks.
        if (mSequentialStatusTimeouts.incrementAndGet() >= SEQUENTIAL_STATUS_TIMEOUT_LIMIT) {
            // Only check the current network once SEQUENTIAL_STATUS_TIMEOUT_LIMIT status timeouts have been reached
            if (mUpdater.isCurrentNetworkACamera()) {
                EnumSet<CameraFields> changed = EnumSet.noneOf(CameraFields.class);
                // We've now timed out repeatedly as a camera on state, so assume that the camera is powering down
                if (camera.isCameraOn()) {
                    // Only an on-to-off change is reported, so further timeouts do not notify
                    // again.
                    camera.setCameraOn(false);
                    changed.add(CameraFields.CameraPower);
                }

                if (changed.size() > 0) {
                    camera.notifyObservers(EnumSet.of(CameraFields.CameraPower));
                }
            }
        }
    }
}
