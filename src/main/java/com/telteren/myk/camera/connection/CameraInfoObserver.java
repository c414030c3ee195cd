/*
 * Turns camera data-change callbacks into per-topic CameraInfo events on the main-thread bus. A
 * private snapshot holds the last value posted for each tracked field, and an event goes out only
 * when a fresh reading differs from it. Power and camera time difference are exceptions and are
 * posted on every relevant change. The observer is tied to one network type, which only appears in
 * log output.
 */
package com.telteren.myk.camera.connection;

import com.telteren.myk.MainThreadBus;
import com.telteren.myk.event.CameraInfoEvent;
import com.telteren.myk.model.CameraInfo;
import com.torterex.wsdk.domain.camera.CameraFacade;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.ICameraObserver;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.squareup.otto.Bus;

import java.util.EnumSet;

import timber.log.Timber;

public class CameraInfoObserver implements ICameraObserver {

    private final GpNetworkType networkType;
    /**
     * Last-posted snapshot that the comparisons below read; it is never posted itself.
     */
    private CameraInfo cameraInfo;
    private final Bus bus = MainThreadBus.getInstance();

    public CameraInfoObserver(final GpNetworkType networkType) {
        this.networkType = networkType;
        resetCameraInfo();
    }

    /**
     * Starts with sentinels, -1 for counters and an empty countdown, so that the first real
     * reading usually differs and gets posted. A first reading equal to a sentinel, such as
     * shutter off, posts nothing.
     */
    private void resetCameraInfo() {
        cameraInfo = new CameraInfo();
        cameraInfo.setVideosOnCard(-1L);
        cameraInfo.setBatteryLevel(-1);
        cameraInfo.setBatteryPercentage(-1);
        cameraInfo.setCountDownTimer("");
        cameraInfo.setVideoAvailable(-1L);
        cameraInfo.setShutterOn(false);
    }

    @Override
    public void onDataChanged(final GoProCamera gpCamera, CameraFacade camera, final EnumSet<CameraFields> changedField) {

        // Power state is posted on every power change without comparing it to the snapshot.
        if (changedField.contains(CameraFields.CameraPower)) {
            boolean isCameraOn = gpCamera.isCameraOn();
            CameraInfo info = new CameraInfo(CameraInfo.Type.CAMERA_POWER);
            info.setCameraPowerOn(isCameraOn);
            postCameraInfo(info);
        }

        if (changedField.contains(CameraFields.BatteryLevelsAndTime)) {
            int rawBatteryLevel = gpCamera.getCameraBatteryLevelRaw();
            int perBatteryLevel = camera.getCameraBatteryLevelPercent();

            // Either value differing is enough. For example, raw 3 with 80 percent after cached 3
            // with 81 percent posts a BATTERY event carrying both values.
            if (cameraInfo.getBatteryLevel() != rawBatteryLevel
                || cameraInfo.getBatteryPercentage() != perBatteryLevel) {
                cameraInfo.setBatteryPercentage(perBatteryLevel);
                cameraInfo.setBatteryLevel(rawBatteryLevel);

                CameraInfo info = new CameraInfo(CameraInfo.Type.BATTERY);
                info.setBatteryLevel(rawBatteryLevel);
                info.setBatteryPercentage(perBatteryLevel);
                postCameraInfo(info);
            }

            // Posted with every battery update, changed or not. Phone time 1000 and camera time
            // 400 give a difference of 600, so a positive value means the camera clock is behind.
            long currentTime = System.currentTimeMillis();
            long cameraTime = gpCamera.getCameraTime().getTime();
            CameraInfo info = new CameraInfo(CameraInfo.Type.TIME_DIFF);
            info.setTimeDiffWithCamera(currentTime - cameraTime);
            postCameraInfo(info);
        }

        // Cards, remaining capacity and shutter are refreshed only when the service status is
        // reported as updated.
        if (changedField.contains(CameraFields.ServiceStatusUpdated)) {
            long videosOnCardRaw = gpCamera.getVideoOnCard();
            if (cameraInfo.getVideosOnCard() != videosOnCardRaw) {
                cameraInfo.setVideosOnCard(videosOnCardRaw);
                CameraInfo info = new CameraInfo(CameraInfo.Type.VIDEOS_ON_CARD);
                info.setVideosOnCard(videosOnCardRaw);
                postCameraInfo(info);
            }

            long remainCaptureDuration = gpCamera.getVideoAvailable();
            if (cameraInfo.getVideoAvailable() != remainCaptureDuration) {
                cameraInfo.setVideoAvailable(remainCaptureDuration);
                CameraInfo info = new CameraInfo(CameraInfo.Type.VIDEO_AVAILABLE);
                info.setVideoAvailable(gpCamera.getVideoAvailable());
                postCameraInfo(info);
            }

            // Shutter changes are tracked only in Video mode; in other modes the cached shutter
            // value stays as it was.
            if (camera.getMode().equals(CameraModes.Video)) {
                boolean isShutterOn = camera.isShutterOn();
                if (cameraInfo.isShutterOn() != isShutterOn) {
                    cameraInfo.setShutterOn(isShutterOn);
                    CameraInfo info = new CameraInfo(CameraInfo.Type.CAMERA_SHUTTER);
                    info.setShutterOn(isShutterOn);
                    Timber.i("onDataChanged() => network type: %s => video recording %s", networkType, isShutterOn ? "started" : "stopped");
                    postCameraInfo(info);
                }
            }
        }

        // Runs on every callback, whatever field changed, so the countdown keeps updating while
        // recording.
        if (camera.getMode().equals(CameraModes.Video)) {
            boolean isShutterOn = camera.isShutterOn();
            String countDown = camera.getCountDownTimerAsString(true);
            if(isShutterOn) {
                // Only a changed countdown string is posted, which suppresses repeated identical
                // ticks.
                if (!cameraInfo.getCountDownTimer().equals(countDown)) {
                    cameraInfo.setCountDownTimer(countDown);
                    CameraInfo info = new CameraInfo(CameraInfo.Type.COUNT_DOWN_TIMER);
                    info.setCountDownTimer(countDown);
                    postCameraInfo(info);
                }
            }
        }
    }

    /**
     * Each event wraps a new CameraInfo holding only the fields of its type, never the snapshot.
     */
    private void postCameraInfo(CameraInfo cameraInfo) {
        bus.post(new CameraInfoEvent(cameraInfo));
    }
}
