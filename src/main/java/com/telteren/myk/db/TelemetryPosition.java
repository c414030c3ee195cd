/*
 * Stores where a telemetry gauge of a given type sits for a meta_info record, as an x and y pair.
 * The nested converter maps gauge types to integer codes and back, so TelemetryPositionDaoImpl can
 * store the type as a number.
 */
package com.telteren.myk.db;

import com.telteren.myk.model.TelemetryGaugeType;

public class TelemetryPosition {
    /**
     * Public, yet also reached through getType and setType; both paths touch the same field.
     */
    public TelemetryGaugeType type;
    /**
     * Zero marks an unsaved row; the insert's nullif lets SQLite assign the key.
     */
    private long id;
    private long metaInfoId;

    private float gaugeX;
    private float gaugeY;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMetaInfoId() {
        return metaInfoId;
    }

    public void setMetaInfoId(long metaInfoId) {
        this.metaInfoId = metaInfoId;
    }

    public TelemetryGaugeType getType() {
        return type;
    }

    public void setType(TelemetryGaugeType type) {
        this.type = type;
    }

    public float getGaugeX() {
        return gaugeX;
    }

    public void setGaugeX(float gaugeX) {
        this.gaugeX = gaugeX;
    }

    public float getGaugeY() {
        return gaugeY;
    }

    public void setGaugeY(float gaugeY) {
        this.gaugeY = gaugeY;
    }

    /**
     * Stateless, and the DAO keeps a single instance for all binds and reads.
     */
    public static class TelemetryGaugeConverter {
        public TelemetryGaugeType toGaugeType(int value) {
            // Codes 0 to 5 map to fixed types; any other stored number throws, which aborts
            // whatever read is in progress.
            switch (value) {
                case 0:
                    return TelemetryGaugeType.DISTANCE;
                case 1:
                    return TelemetryGaugeType.ALTITUDE;
                case 2:
                    return TelemetryGaugeType.ELEVATION;
                case 3:
                    return TelemetryGaugeType.MAX_SPEED;
                case 4:
                    return TelemetryGaugeType.DATE_TIME;
                case 5:
                    return TelemetryGaugeType.SPEEDOMETER;
                default:
                    throw new IllegalArgumentException("Could not recognize status");
            }
        }

        /**
         * The round trip holds only if getCode returns the same numbers used in the switch above.
         * A null type throws NullPointerException here.
         */
        public Integer toCode(TelemetryGaugeType value) {
            return value.getCode();
        }
    }
}
