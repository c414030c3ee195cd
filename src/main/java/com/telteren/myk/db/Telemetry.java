/*
 * Plain row object for the telemetry table: a position, altitude and speed sample tied to a
 * meta_info row and stamped with a date. TelemetryDaoImpl writes and reads it field by field, and
 * the static names are used when building queries.
 */
package com.telteren.myk.db;

public class Telemetry {
    /**
     * Table and column names that SegmentDao's query annotations name. A row belongs to a
     * meta_info row and carries one date; TelemetryDaoImpl holds the SQL that runs.
     */
    public static final String TABLE_NAME = "telemetry";
    public static final String EXTERNAL_ID_IN_CAMERA = "meta_info_id";
    /**
     * START_DATE, END_DATE and this constant all resolve to the same date column, so any range
     * built from them compares that single value.
     */
    public static final String EXTERNAL_CHAPTER_NUMBER_IN_CAMERA = "date";
    public static final String START_DATE = "date";
    public static final String END_DATE = "date";

    /**
     * Zero means not yet stored; the insert binds it through nullif so SQLite assigns the key.
     */
    private long id;
    private long metaInfoId;
    private double latitude;
    private double longitude;
    private double altitude;
    /**
     * Stored as a float but bound as a double on insert, so reading it back may narrow the value.
     */
    private float speed;
    private long date;

    /**
     * Used when rows are read back from a cursor, with every field then filled in through its
     * setter.
     */
    public Telemetry() {
    }

    /**
     * Leaves id at zero, so an object built here is inserted as a new row.
     */
    public Telemetry(long metaInfoId, double latitude, double longitude, double altitude, float speed, long date) {
        this.metaInfoId = metaInfoId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.speed = speed;
        this.date = date;
    }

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

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
