package com.torterex.wsdk.domain.camera.constants;

/**
 * The camera's capture modes. A camera reports its mode as a (mode, sub-mode) pair of numbers
 * (statuses 43 and 44), which the camera's {@code ICameraModeMapper} translates to these values;
 * the names match the {@code wsdk_mode_key} names of the camera's mode map.
 */
public enum CameraModes {
    Video,
    VideoTimeLapse,
    VideoPlusPhoto,
    Looping,
    Photo,
    ContinuousShot,
    Night,
    Burst,
    TimeLapse,
    NightLapse,
    SelfTimer,
    DualHero,
    Playback,
    Settings,
    Unknown;

    /**
     * The mode groups that share settings such as protune, white balance and spot meter.
     * Modes outside the three capture groups are in Unknown.
     */
    public enum ModeGroup {
        Video,
        Photo,
        Multishot,
        Unknown
    }
}
