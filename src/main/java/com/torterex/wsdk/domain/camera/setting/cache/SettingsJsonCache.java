package com.torterex.wsdk.domain.camera.setting.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the camera settings definitions (encoded settings protos) on the phone, one per camera
 * firmware version, in a small SQLite database. Open it with init(), release it with finish().
 */
public class SettingsJsonCache {

    private static final String DATABASE_NAME = "wsdk_settings_json_cache.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_SETTINGS = "settings_json";
    private static final String COLUMN_FIRMWARE_VERSION = "firmware_version";
    private static final String COLUMN_JSON = "json";

    private final OpenHelper mOpenHelper;
    private SQLiteDatabase mDatabase;

    public SettingsJsonCache(Context context) {
        mOpenHelper = new OpenHelper(context.getApplicationContext());
    }

    /**
     * Opens the cache, read-only when only getJson() follows.
     */
    public void init(boolean readOnly) {
        mDatabase = readOnly ? mOpenHelper.getReadableDatabase() : mOpenHelper.getWritableDatabase();
    }

    /**
     * @return the stored bytes for the firmware version, or an empty array when none are stored
     */
    public byte[] getJson(String firmwareVersion) {
        if (firmwareVersion == null) {
            return new byte[0];
        }
        final Cursor cursor = mDatabase.query(TABLE_SETTINGS, new String[]{COLUMN_JSON},
                COLUMN_FIRMWARE_VERSION + " = ?", new String[]{firmwareVersion}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getBlob(0) : new byte[0];
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the bytes for the firmware version, replacing what was stored for it.
     */
    public void createOrUpdateJson(String firmwareVersion, byte[] json) {
        final ContentValues values = new ContentValues();
        values.put(COLUMN_FIRMWARE_VERSION, firmwareVersion);
        values.put(COLUMN_JSON, json);
        mDatabase.insertWithOnConflict(TABLE_SETTINGS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void finish() {
        mOpenHelper.close();
        mDatabase = null;
    }

    /**
     * Creates the one table of the cache.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_SETTINGS + " (" + COLUMN_FIRMWARE_VERSION + " TEXT PRIMARY KEY, "
                    + COLUMN_JSON + " BLOB NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTINGS);
            onCreate(db);
        }
    }
}
