package com.torterex.wsdk.domain.camera.operation.media.model;

import java.util.Locale;

/**
 * Protune audio option a clip was recorded with ("ao" in its metadata).
 */
public enum GpAudioOptionEnum {
    STEREO,
    WIND,
    AUTO,
    UNKNOWN;

    /**
     * Matches the camera's value ignoring case, e.g. "wind" gives WIND; null or anything else
     * gives UNKNOWN.
     */
    public static GpAudioOptionEnum toEnum(String value) {
        if (value != null) {
            for (GpAudioOptionEnum option : values()) {
                if (option.name().equals(value.toUpperCase(Locale.US))) {
                    return option;
                }
            }
        }
        return UNKNOWN;
    }
}
