/*
 * Pairs each distance unit with the string resource id for its label, read through getResourceId.
 */
package com.telteren.myk.model;

import com.telteren.myk.R;

public enum DistanceType {
    KM(R.string.kilometer_metric),
    MILE(R.string.short_mile_title);

    private int resourceId;

    DistanceType(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
