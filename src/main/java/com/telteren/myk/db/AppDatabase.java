/*
 * Opens one Room SQLite database file named myk.db and hands out its three DAOs. getInstance
 * builds the database on its first call and reuses it afterwards. The two Migration objects carry
 * an existing file from schema version 1 through 2 to 3 without dropping rows.
 */
package com.telteren.myk.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;

import timber.log.Timber;

public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;

    public abstract MetaInfoDao metaInfoDao();
    public abstract SegmentDao telemetryDao();
    public abstract TelemetryPositionDao telemetryPositionDao();

    /**
     * Takes the application context so the cached instance does not keep the caller's component
     * alive. Later calls ignore their context and return the first instance.
     */
    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            // Room chains migrations by version, so a version 1 file runs migration1To2 and then
            // migration2To3 before it opens.
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "myk.db")
                    .addMigrations(migration1To2)
                    .addMigrations(migration2To3)
                    .build();
        }
        return instance;
    }

    private static final Migration migration1To2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Timber.i("migrate() => starting db migration script v1 -> v2");
            // SQLite refuses to add a NOT NULL column without a default to a table that may hold
            // rows, so DEFAULT 0 is required here; existing rows read 0.
            database.execSQL("ALTER TABLE meta_info ADD COLUMN file_chapter_number_in_camera INTEGER DEFAULT 0 NOT NULL");
            Timber.i("migrate() => script done 1/2");
            database.execSQL("ALTER TABLE meta_info ADD COLUMN audio_shift_from_origin_chapter INTEGER DEFAULT 0 NOT NULL");
            Timber.i("migrate() => script done 2/2");
            Timber.i("migrate() => end of migration script v1 -> v2");
        }
    };

    private static final Migration migration2To3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Timber.i("migrate() => starting db migration script v2 -> v3");
            // The table, its foreign key and its index must match validateMigration in
            // AppDatabase_Impl exactly, or opening the migrated file throws.
            database.execSQL("CREATE TABLE IF NOT EXISTS `telemetry_position`" +
                    " (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " `meta_info_id` INTEGER NOT NULL, " +
                    "`type` INTEGER, " +
                    "`gauge_x` REAL NOT NULL, " +
                    "`gauge_y` REAL NOT NULL, " +
                    "FOREIGN KEY(`meta_info_id`) REFERENCES `meta_info`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE " +
                    ")");
            database.execSQL("CREATE  INDEX `index_telemetry_position_meta_info_id`" +
                    " ON `telemetry_position` (`meta_info_id`)");
            Timber.i("migrate() => end of migration script v2 -> v3");
        }
    };
}
