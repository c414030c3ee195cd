/*
 * Lists lens positions, each paired with an int code from 0 to 3; fromValue maps a code back to
 * its constant.
 */
package com.torterex.wsdk.domain.camera.operation.media.filename;

/**
 * Enumeration of lens positions.
 *
 */
public enum PointOfView {
    SINGLE(0),
    FRONT(1),
    BACK(2),
    STITCHED(3);

    private final int mPointOfView;

    PointOfView(int lensPosition) {
        mPointOfView = lensPosition;
    }

    /**
     * An unlisted code such as 7 returns SINGLE, the same as code 0.
     */
    public static PointOfView fromValue(int lensPosition) {
        for(PointOfView temp : values()) {
            if (temp.getPointOfView() == lensPosition) {
                return temp;
            }
        }
        return SINGLE;
    }

    /**
     * Returns the same code as getPointOfView.
     */
    public int getValue() {
        return mPointOfView;
    }

    public int getPointOfView() {
        return mPointOfView;
    }
}
