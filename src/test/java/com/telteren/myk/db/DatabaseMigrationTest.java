/*
 * Writes a version 1 myk.db by hand with SQLiteDatabase, then opens it through
 * AppDatabase.getInstance so that Room migrates it to the current schema. It then exercises the
 * meta info, telemetry and gauge position DAOs on the migrated file. Every DAO call runs on one
 * worker thread, and the static instance is cleared before and after the test so that this test
 * opens and migrates the file itself.
 */
package com.telteren.myk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.telteren.myk.model.TelemetryGaugeType;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A version 1 myk.db opened by the app: migrations 1→2→3, then the DAOs on the migrated file. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseMigrationTest {
    /**
     * A single thread runs all of the test's DAO calls and is shut down at the end.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * Runs both before and after the test: a leftover instance would be reused, and this file
     * would then never be opened and migrated.
     */
    @Before
    @After
    public void forgetOpenDatabase() throws Exception {
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void migratesVersion1AndDaosWork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("myk.db");
        file.getParentFile().mkdirs();
        // The tables follow the version 1 schema: meta_info has no chapter or audio shift columns,
        // and each telemetry row is tied to meta_info by a foreign key that cascades on delete.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        v1.execSQL("CREATE TABLE `meta_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `audio_start_date` INTEGER NOT NULL,"
                + " `video_start_date` INTEGER NOT NULL, `video_end_date` INTEGER NOT NULL, `file_id_in_camera` INTEGER NOT NULL,"
                + " `clone_of` INTEGER NOT NULL, `video_path` TEXT, `audio_path` TEXT, `first_highlight_date` INTEGER NOT NULL,"
                + " `telemetry_enabled` INTEGER NOT NULL)");
        v1.execSQL("CREATE TABLE `telemetry` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `meta_info_id` INTEGER NOT NULL,"
                + " `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `altitude` REAL NOT NULL, `speed` REAL NOT NULL,"
                + " `date` INTEGER NOT NULL, FOREIGN KEY(`meta_info_id`) REFERENCES `meta_info`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        v1.execSQL("CREATE  INDEX `index_telemetry_meta_info_id` ON `telemetry` (`meta_info_id`)");
        // Row 1 has video 1000 to 2000 and file id 5; its telemetry sample at 1500 lies inside
        // that span.
        v1.execSQL("INSERT INTO meta_info VALUES (1, 100, 1000, 2000, 5, 0, '/v/old.mp4', '/a/old.wav', 0, 1)");
        v1.execSQL("INSERT INTO telemetry VALUES (1, 1, 1.0, 2.0, 3.0, 4.0, 1500)");
        // Room reads the user version to choose its migrations; version 1 makes it start from the
        // first one.
        v1.setVersion(1);
        v1.close();

        // Room opens and migrates the file on first use, which here happens on the worker thread.
        AppDatabase db = AppDatabase.getInstance(app);
        worker.submit(() -> {
            MetaInfoDao metaInfo = db.metaInfoDao();
            MetaInfo old = metaInfo.getByVideoPath("/v/old.mp4");
            assertEquals("/a/old.wav", old.getAudioPath());
            // Rows that existed before the migration read 0 in the new chapter column.
            assertEquals(0, old.getFileChapterNumberInCamera());

            MetaInfo recorded = new MetaInfo();
            recorded.setVideoPath("/v/new.mp4");
            recorded.setAudioPath("/a/new.wav");
            recorded.setVideoStartDate(10_000);
            recorded.setVideoEndDate(20_000);
            recorded.setFileIdInCamera(6);
            recorded.setFileChapterNumberInCamera(2);
            long id = metaInfo.insert(recorded);
            // The next AUTOINCREMENT id after the old row 1 is 2.
            assertEquals(2, id);
            recorded.setId(id);
            recorded.setAudioShiftFromOriginChapter(250);
            metaInfo.update(recorded);
            assertEquals(250, metaInfo.getById(id).getAudioShiftFromOriginChapter());
            // The lookup uses file id 6 and chapter 2; the same file id with chapter 1 finds
            // nothing.
            assertEquals(id, metaInfo.getByVideoDates(6, 2).getId());
            assertNull(metaInfo.getByVideoDates(6, 1));
            // With tolerance 50, 10_040 is 40 past the start 10_000 and matches, and 15_000 lies
            // inside 10_000 to 20_000. 25_000 is 5_000 past the end and matches nothing.
            assertEquals("near the start", id, metaInfo.getByAudioDates(10_040, 50).getId());
            assertEquals("inside the clip", id, metaInfo.getByAudioDates(15_000, 50).getId());
            assertNull(metaInfo.getByAudioDates(25_000, 50));

            SegmentDao telemetry = db.telemetryDao();
            telemetry.insert(new Telemetry(id, 1, 2, 3, 4f, 10_000));
            telemetry.insert(new Telemetry(id, 1, 2, 3, 5f, 15_000));
            // For the range 10_000 to 20_000, the sample at exactly 10_000 is left out and only
            // the one at 15_000 (speed 5) is returned.
            List<Telemetry> inside = telemetry.getOverlapping(id, 10_000, 20_000);
            assertEquals("bounds excluded", 1, inside.size());
            assertEquals(5f, inside.get(0).getSpeed(), 0);

            TelemetryPositionDao positions = db.telemetryPositionDao();
            TelemetryPosition speed = new TelemetryPosition();
            speed.setMetaInfoId(id);
            speed.setType(TelemetryGaugeType.SPEEDOMETER);
            speed.setGaugeX(0.25f);
            speed.setGaugeY(0.75f);
            // insert returns the new row id, and it must be set on the object so that update finds
            // the row.
            speed.setId(positions.insert(speed));
            speed.setGaugeX(0.5f);
            positions.update(speed);
            List<TelemetryPosition> stored = positions.queryByMetaInfoId(id);
            assertEquals(1, stored.size());
            assertEquals(TelemetryGaugeType.SPEEDOMETER, stored.get(0).getType());
            assertEquals(0.5f, stored.get(0).getGaugeX(), 0);

            // Deleting row 2 cascades to its telemetry and its gauge positions; row 1 and its
            // sample at 1500 remain.
            metaInfo.delete(recorded);
            assertTrue("telemetry goes with its meta info", telemetry.getOverlapping(id, 0, 30_000).isEmpty());
            assertTrue(positions.queryByMetaInfoId(id).isEmpty());
            assertEquals(1, metaInfo.getAll().size());
            assertEquals("the old row's telemetry stays", 1, telemetry.getOverlapping(1, 1000, 2000).size());
            return null;
        }).get();
        db.close();
        worker.shutdown();
    }
}
