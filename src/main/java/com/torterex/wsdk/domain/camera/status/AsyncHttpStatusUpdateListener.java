/*
 * Handles JSON status text pushed by an asynchronous HTTP listener thread and turns it into camera
 * observer notifications. onReceive parses the text once and runs three steps that all add to one
 * shared changed-fields set: camera on-state, status values, then settings. The
 * parseCameraStatusUpdate override walks each status entry with JsonStatusValueParser and gives
 * each one to StatusUpdateHelper.
 */
package com.torterex.wsdk.domain.camera.status;

import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.network.wifi.AsyncHttpStatusUpdater;

import java.util.EnumSet;

import org.json.JSONObject;

/**
 * Listener for camera status updates received over HTTP via an asynchronous listener connection.
 */
class AsyncHttpStatusUpdateListener extends HttpJsonStatusUpdateListener implements AsyncHttpStatusUpdater.EventsListener {
  private static final String TAG = AsyncHttpStatusUpdateListener.class.getSimpleName();

  private final GoProCamera mCamera;
  private final StatusUpdateHelper mStatusUpdateHelper;

  AsyncHttpStatusUpdateListener(GoProCamera camera, StatusUpdateHelper statusUpdateHelper) {
    mCamera = camera;
    mStatusUpdateHelper = statusUpdateHelper;
  }

  /**
   * A status update was received from the http listener thread.
   */
  @Override
  public void onReceive(String statusUpdate) {
    Log.d(TAG, statusUpdate);

    // The set is created outside the try so the finally block can still report whatever was
    // collected before a parse failure.
    EnumSet<CameraFields> changedFields = EnumSet.noneOf(CameraFields.class);
    try {
      // Fields seeded here are reported even if the JSON below fails to parse, because
      // notification happens in finally.
      mStatusUpdateHelper.setAlwaysTrueForGpControl(changedFields);

      JSONObject jsonObj = new JSONObject(statusUpdate);

      updateCameraOnState(mCamera, changedFields, jsonObj);
      updateCameraStatus(mStatusUpdateHelper, changedFields, jsonObj);
      updateCameraSettings(mCamera, changedFields, jsonObj);

    } catch (Exception e) {
      Log.e(TAG, "async gpControl status failed, " + e.getMessage());
    }
    finally {
      // Field observers are called only for a non-empty set, but status observers are notified on
      // every update, including failed parses.
      if (changedFields.size() > 0)
        mCamera.notifyObservers(changedFields);
      mCamera.notifyStatusObservers();
    }
  }

  @Override
  protected void parseCameraStatusUpdate(StatusUpdateHelper statusUpdateHelper, EnumSet<CameraFields> changedFields, ArrayMap<String, Number> mNewSettingsMap, JSONObject statusObj) {
    JsonStatusValueParser valueParser = new JsonStatusValueParser(statusObj);
    // Each successful parse() moves to the next status entry, and the loop ends when parse()
    // returns false.
    while (valueParser.parse()) {
      statusUpdateHelper.processCameraStatusUpdate(changedFields, mNewSettingsMap, valueParser.getStatusId(), valueParser);
    }
  }
}
