/*
 * Lists media quality levels, each paired with a lowercase string; fromValue maps such a string
 * back to its constant.
 */
package com.torterex.wsdk.domain.camera.operation.media.filename;

/**
 * Enumeration of file quality processing level.
 *
 */
public enum MediaQuality {
    LOW("low"),
    MEDIUM("medium"),
    HIGH("high"),
    EXTREME("extreme"),
    UNKNOWN("unknown");

    /**
     * Matching is exact and case-sensitive, so "Low" or null returns UNKNOWN.
     */
    public static MediaQuality fromValue(String quality) {
        for(MediaQuality temp : values()) {
            if (temp.getValue().equals(quality)) {
                return temp;
            }
        }
        return UNKNOWN;
    }

    private final String mValue;

    MediaQuality(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
