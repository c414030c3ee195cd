/*
 * Names integer SD card status codes and turns a raw code back into its constant.
 */
package com.torterex.wsdk.domain.camera.constants;

/**
 * Return values for interrogating GoPro SD/microSD cards.
 */
public enum SdCardStatus {
    Unknown(-1),
    OK(0),
    Full(1),
    Missing(2),
    Error(3),
    Busy(4),
    Swapped(8);

    SdCardStatus(int v) {
        mValue = v;
    }

    int getValue() {
        return mValue;
    }

    /**
     * Scans values() in declaration order; an unmatched code such as 5 yields Unknown.
     */
    public static SdCardStatus fromValue(int value) {
        for (SdCardStatus status : SdCardStatus.values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return Unknown;
    }

    private final int mValue;
}
