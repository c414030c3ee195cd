/*
 * Commands and queries for a connected camera, implemented by BaseConnection. There, locate and
 * date-time run in the background and report through ResultCallback, while the boolean setters
 * answer on the calling thread.
 */
package com.telteren.myk.camera.connection;

import com.telteren.myk.model.CameraSettings;
import com.torterex.wsdk.domain.camera.setting.model.SettingOption;

public interface CameraController {
    /**
     * Receives whether a locate or date-time command succeeded. BaseConnection calls it from a
     * BackgroundExecutor thread.
     */
    interface ResultCallback {
        void onResult(boolean success);
    }

    boolean isCameraOn();
    void powerOn();
    void powerOff();
    boolean isSdCardAvailable();
    boolean isShutterOn();
    boolean setShutter(boolean on);
    void setLocateCamera(boolean locate, final CameraController.ResultCallback callback);
    void setDateTime(long timeMillis, CameraController.ResultCallback callback);
    boolean isVideoMode();
    boolean setVideoMode();
    String getWifiMacAddress();
    String getModelName();
    boolean isNewModel();
    CameraSettings getCameraSettings();
    boolean setCameraSetting(String settingId, SettingOption option);
    boolean isHilightSupported();
    void hiLightMoment();
}
