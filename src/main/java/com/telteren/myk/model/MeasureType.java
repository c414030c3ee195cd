/*
 * Pairs the metric and imperial measurement systems with the settings string resource id used for
 * each label.
 */
package com.telteren.myk.model;

import com.telteren.myk.R;

public enum MeasureType {
    METRIC(R.string.settings_measure_unit_metric),
    IMPERIAL(R.string.settings_measure_unit_imperial);

    private int resourceId;

    MeasureType(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
