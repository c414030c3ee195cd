/*
 * Turns the SDK's per-setting callbacks into app-level bus events. Each callback switches on the
 * setting ID string, builds a fresh CameraInfo tagged with a Type that says which field it
 * carries, and hands it to postInfo. postInfo wraps it in a CameraInfoEvent on the shared
 * main-thread bus. Subscribers tell availability, option-list and selected-value updates apart
 * only by that Type. IDs not listed in a switch produce no event.
 */
package com.telteren.myk.camera.connection;

import com.telteren.myk.MainThreadBus;
import com.telteren.myk.event.CameraInfoEvent;
import com.telteren.myk.model.CameraInfo;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.setting.ISettingObserver;
import com.torterex.wsdk.domain.camera.setting.model.SettingOption;
import com.squareup.otto.Bus;

import java.util.List;

/**
 * Registered with the SDK as an ISettingObserver. It builds a new CameraInfo for every callback,
 * so each posted event holds only the one field its Type names.
 */
public class CameraSettingObserver implements ISettingObserver{
    private final GoProCamera camera;
    private final Bus bus;
    private final GpNetworkType networkType;

    public CameraSettingObserver(GoProCamera camera, GpNetworkType networkType) {
        this.camera = camera;
        // Taken from the MainThreadBus singleton rather than passed in, so every instance of this
        // observer posts to the same bus that subscribers register on.
        this.bus = MainThreadBus.getInstance();
        this.networkType = networkType;
    }

    @Override
    public void onEnabledChanged(String s, boolean b) {
        // For each recognised ID, b becomes the matching *_AVAILABILITY flag. For example, ("3",
        // false) posts a VIDEO_FPS_AVAILABILITY info with that flag set to false.
        switch (s) {
            case "2":
                CameraInfo resolutionAvailability = new CameraInfo(CameraInfo.Type.VIDEO_RESOLUTION_AVAILABILITY);
                resolutionAvailability.setVideoResolutionAvailable(b);
                postInfo(resolutionAvailability);
                break;
            case "3":
                CameraInfo fpsAvailability = new CameraInfo(CameraInfo.Type.VIDEO_FPS_AVAILABILITY);
                fpsAvailability.setVideoFPSAvailable(b);
                postInfo(fpsAvailability);
                break;
            case "4":
                CameraInfo fovAvailability = new CameraInfo(CameraInfo.Type.VIDEO_FOV_AVAILABILITY);
                fovAvailability.setVideoFovAvailable(b);
                postInfo(fovAvailability);
                break;
            case "52":
                CameraInfo orientationAvailability = new CameraInfo(CameraInfo.Type.ORIENTATION_AVAILABILITY);
                orientationAvailability.setOrientationAvailable(b);
                postInfo(orientationAvailability);
                break;
            case "86":
                CameraInfo voiceControlAvailability = new CameraInfo(CameraInfo.Type.VOICE_CONTROL_AVAILABILITY);
                voiceControlAvailability.setVoiceControlAvailable(b);
                postInfo(voiceControlAvailability);
                break;
            // Both "55" and "91" map to the same LED_BLINK_AVAILABILITY type, so subscribers get
            // one event type whichever of the two IDs the camera reports.
            case "55":
            case "91":
                CameraInfo ledBlinkAvailability = new CameraInfo(CameraInfo.Type.LED_BLINK_AVAILABILITY);
                ledBlinkAvailability.setLedBlinkAvailable(b);
                postInfo(ledBlinkAvailability);
                break;
            // "56" and "87" are paired the same way for beeps, matching the pairing in
            // onSelectedValueChanged.
            case "56":
            case "87":
                CameraInfo beepsAvailability = new CameraInfo(CameraInfo.Type.BEEPS_AVAILABILITY);
                beepsAvailability.setBeepsAvailable(b);
                postInfo(beepsAvailability);
                break;
            default:
                break;

        }
    }

    @Override
    public void onSettingOptionsChanged(String s, List<SettingOption> list) {
       // Only IDs "2", "3" and "4" forward option lists. Updates for the other IDs that the
       // remaining callbacks handle, such as "52" or "86", post nothing here. The list is passed
       // to the setter exactly as received.
       switch (s) {
            case "2":
                CameraInfo resolutionOptions = new CameraInfo(CameraInfo.Type.VIDEO_RESOLUTION_OPTIONS);
                resolutionOptions.setVideoResolutionOptions(list);
                postInfo(resolutionOptions);
                break;
            case "3":
                CameraInfo fpsOptions = new CameraInfo(CameraInfo.Type.VIDEO_FPS_OPTIONS);
                fpsOptions.setVideoFPSOptions(list);
                postInfo(fpsOptions);
                break;
            case "4":
                CameraInfo fovOptions = new CameraInfo(CameraInfo.Type.VIDEO_FOV_OPTIONS);
                fovOptions.setVideoFovOptions(list);
                postInfo(fovOptions);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSelectedValueChanged(String s, SettingOption settingOption) {
        // Subscribers receive the option's display name string, not the SettingOption itself. For
        // any recognised ID, a null settingOption throws a NullPointerException at getDisplayName.
        // Unrecognised IDs never touch it.
        switch (s) {
            case "2":
                CameraInfo resolution = new CameraInfo(CameraInfo.Type.VIDEO_RESOLUTION);
                resolution.setVideoResolution(settingOption.getDisplayName());
                postInfo(resolution);
                break;
            case "3":
                CameraInfo fps = new CameraInfo(CameraInfo.Type.VIDEO_FPS);
                fps.setVideoFPS(settingOption.getDisplayName());
                postInfo(fps);
                break;
            case "4":
                CameraInfo fov = new CameraInfo(CameraInfo.Type.VIDEO_FOV);
                fov.setVideoFov(settingOption.getDisplayName());
                postInfo(fov);
                break;
            case "52":
                CameraInfo orientation = new CameraInfo(CameraInfo.Type.ORIENTATION);
                orientation.setOrientation(settingOption.getDisplayName());
                postInfo(orientation);
                break;
            case "86":
                CameraInfo voice = new CameraInfo(CameraInfo.Type.VOICE_CONTROL);
                voice.setVoiceControl(settingOption.getDisplayName());
                postInfo(voice);
                break;
            // As in onEnabledChanged, "55"/"91" and "56"/"87" each collapse into one LED_BLINK or
            // BEEPS type.
            case "55":
            case "91":
                CameraInfo ledBlink = new CameraInfo(CameraInfo.Type.LED_BLINK);
                ledBlink.setLedBlink(settingOption.getDisplayName());
                postInfo(ledBlink);
                break;
            case "56":
            case "87":
                CameraInfo beep = new CameraInfo(CameraInfo.Type.BEEPS);
                beep.setBeep(settingOption.getDisplayName());
                postInfo(beep);
                break;
            default:
                break;
        }
    }

    /**
     * Every callback posts through this single method, so each handled callback produces exactly
     * one CameraInfoEvent wrapping the info it built.
     */
    private void postInfo(CameraInfo info) {
        bus.post(new CameraInfoEvent(info));
    }
}
