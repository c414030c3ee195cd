/*
 * Pairs each speed unit, miles or kilometres per hour, with the string resource id for its label.
 */
package com.telteren.myk.model;

import com.telteren.myk.R;

public enum SpeedType {
    MPH(R.string.mile_per_hour),
    KMH(R.string.kilometer_per_hour);

    private int resourceId;

    SpeedType(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
