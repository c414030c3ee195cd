package com.torterex.wsdk.domain.camera.operation.media.model;

/**
 * Scanning method a clip was recorded with ("prog" in its metadata: 1 progressive, 0 interlaced).
 */
public enum GpVideoScanningMethodEnum {
    INTERLACED,
    PROGRESSIVE,
    UNKNOWN;

    public static GpVideoScanningMethodEnum toEnum(int value) {
        switch (value) {
            case 0:
                return INTERLACED;
            case 1:
                return PROGRESSIVE;
            default:
                return UNKNOWN;
        }
    }
}
