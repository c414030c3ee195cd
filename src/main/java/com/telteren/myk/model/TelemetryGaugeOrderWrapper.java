/*
 * Pairs a gauge ImageView with an int order so that gauges can be sorted by that order.
 */
package com.telteren.myk.model;

import android.widget.ImageView;

public class TelemetryGaugeOrderWrapper implements Comparable<TelemetryGaugeOrderWrapper> {
    private ImageView gaugeView;

    private int order;

    public TelemetryGaugeOrderWrapper(ImageView gaugeView, int order) {
        this.gaugeView = gaugeView;
        this.order = order;
    }

    public ImageView getGaugeView() {
        return gaugeView;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Sorts in ascending order. Example: order 2 against order 5 returns -3, so the order-2 gauge
     * sorts first; equal orders return 0.
     */
    @Override
    public int compareTo(TelemetryGaugeOrderWrapper other) {
        return order - other.getOrder();
    }
}
