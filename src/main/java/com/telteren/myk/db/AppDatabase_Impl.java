/*
 * Implements AppDatabase at schema version 3. createOpenHelper supplies the SQL that builds the
 * three tables on a new file, turns on foreign keys at each open, and checks after migrations that
 * every table has the expected shape. meta_info is the parent table; telemetry and
 * telemetry_position rows point to it through meta_info_id and are removed with it by ON DELETE
 * CASCADE. The DAO accessors each lazily create one implementation that shares this database
 * object, and clearAllTables empties all three tables in one transaction.
 */
package com.telteren.myk.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class AppDatabase_Impl extends AppDatabase {
  // Volatile so that a DAO published inside an accessor's synchronized block is seen fully built
  // by threads that read it on the unlocked fast path.
  private volatile MetaInfoDao _metaInfoDao;

  private volatile SegmentDao _telemetryDao;

  private volatile TelemetryPositionDao _telemetryPositionDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 3 is the schema version. A file at a lower version goes through the migrations registered in
    // AppDatabase, and then validateMigration runs.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Builds the version 3 schema directly, so a new file already has the two columns that
        // migration1To2 adds to older files.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `meta_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `audio_start_date` INTEGER NOT NULL, `video_start_date` INTEGER NOT NULL, `video_end_date` INTEGER NOT NULL, `file_id_in_camera` INTEGER NOT NULL, `clone_of` INTEGER NOT NULL, `video_path` TEXT, `audio_path` TEXT, `first_highlight_date` INTEGER NOT NULL, `telemetry_enabled` INTEGER NOT NULL, `file_chapter_number_in_camera` INTEGER NOT NULL, `audio_shift_from_origin_chapter` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `telemetry` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `meta_info_id` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `altitude` REAL NOT NULL, `speed` REAL NOT NULL, `date` INTEGER NOT NULL, FOREIGN KEY(`meta_info_id`) REFERENCES `meta_info`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_telemetry_meta_info_id` ON `telemetry` (`meta_info_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `telemetry_position` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `meta_info_id` INTEGER NOT NULL, `type` INTEGER, `gauge_x` REAL NOT NULL, `gauge_y` REAL NOT NULL, FOREIGN KEY(`meta_info_id`) REFERENCES `meta_info`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_telemetry_position_meta_info_id` ON `telemetry_position` (`meta_info_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the same first hash that is passed to RoomOpenHelper below; Room compares the
        // stored value with it when the file is opened.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"60e517f6b6d56630a9582545abfdcc9a\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `meta_info`");
        _db.execSQL("DROP TABLE IF EXISTS `telemetry`");
        _db.execSQL("DROP TABLE IF EXISTS `telemetry_position`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds callbacks added on the database builder; AppDatabase.getInstance adds
        // none.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // SQLite leaves foreign key enforcement off on each new connection. Without this line,
        // deleting from meta_info would not cascade to telemetry and telemetry_position, and
        // orphan rows would remain.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares the invalidation tracker on this connection so it can report writes to the
        // tables named in createInvalidationTracker.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // For each table, builds the expected columns, foreign keys and indices, reads the real
        // ones with TableInfo.read, and on any difference throws IllegalStateException with both
        // shapes, which stops the open. Example: if migration1To2 left out
        // audio_shift_from_origin_chapter, the meta_info check here would fail.
        final HashMap<String, TableInfo.Column> _columnsMetaInfo = new HashMap<String, TableInfo.Column>(12);
        // The third argument is the NOT NULL flag, which is false here only for the two TEXT
        // paths. The last argument is the primary key position: 1 for id, 0 for every other
        // column.
        _columnsMetaInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMetaInfo.put("audio_start_date", new TableInfo.Column("audio_start_date", "INTEGER", true, 0));
        _columnsMetaInfo.put("video_start_date", new TableInfo.Column("video_start_date", "INTEGER", true, 0));
        _columnsMetaInfo.put("video_end_date", new TableInfo.Column("video_end_date", "INTEGER", true, 0));
        _columnsMetaInfo.put("file_id_in_camera", new TableInfo.Column("file_id_in_camera", "INTEGER", true, 0));
        _columnsMetaInfo.put("clone_of", new TableInfo.Column("clone_of", "INTEGER", true, 0));
        _columnsMetaInfo.put("video_path", new TableInfo.Column("video_path", "TEXT", false, 0));
        _columnsMetaInfo.put("audio_path", new TableInfo.Column("audio_path", "TEXT", false, 0));
        _columnsMetaInfo.put("first_highlight_date", new TableInfo.Column("first_highlight_date", "INTEGER", true, 0));
        _columnsMetaInfo.put("telemetry_enabled", new TableInfo.Column("telemetry_enabled", "INTEGER", true, 0));
        _columnsMetaInfo.put("file_chapter_number_in_camera", new TableInfo.Column("file_chapter_number_in_camera", "INTEGER", true, 0));
        _columnsMetaInfo.put("audio_shift_from_origin_chapter", new TableInfo.Column("audio_shift_from_origin_chapter", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMetaInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMetaInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMetaInfo = new TableInfo("meta_info", _columnsMetaInfo, _foreignKeysMetaInfo, _indicesMetaInfo);
        final TableInfo _existingMetaInfo = TableInfo.read(_db, "meta_info");
        if (! _infoMetaInfo.equals(_existingMetaInfo)) {
          throw new IllegalStateException("Migration didn't properly handle meta_info(com.telteren.myk.db.MetaInfoEntity).\n"
                  + " Expected:\n" + _infoMetaInfo + "\n"
                  + " Found:\n" + _existingMetaInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsTelemetry = new HashMap<String, TableInfo.Column>(7);
        _columnsTelemetry.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTelemetry.put("meta_info_id", new TableInfo.Column("meta_info_id", "INTEGER", true, 0));
        _columnsTelemetry.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsTelemetry.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsTelemetry.put("altitude", new TableInfo.Column("altitude", "REAL", true, 0));
        _columnsTelemetry.put("speed", new TableInfo.Column("speed", "REAL", true, 0));
        _columnsTelemetry.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTelemetry = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are the parent table, the on-delete action, the on-update action, the
        // child columns and the parent columns, matching the FOREIGN KEY clause in
        // createAllTables.
        _foreignKeysTelemetry.add(new TableInfo.ForeignKey("meta_info", "CASCADE", "NO ACTION",Arrays.asList("meta_info_id"),Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesTelemetry = new HashSet<TableInfo.Index>(1);
        _indicesTelemetry.add(new TableInfo.Index("index_telemetry_meta_info_id", false, Arrays.asList("meta_info_id")));
        final TableInfo _infoTelemetry = new TableInfo("telemetry", _columnsTelemetry, _foreignKeysTelemetry, _indicesTelemetry);
        final TableInfo _existingTelemetry = TableInfo.read(_db, "telemetry");
        if (! _infoTelemetry.equals(_existingTelemetry)) {
          throw new IllegalStateException("Migration didn't properly handle telemetry(com.telteren.myk.db.TelemetryEntity).\n"
                  + " Expected:\n" + _infoTelemetry + "\n"
                  + " Found:\n" + _existingTelemetry);
        }
        final HashMap<String, TableInfo.Column> _columnsTelemetryPosition = new HashMap<String, TableInfo.Column>(5);
        _columnsTelemetryPosition.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTelemetryPosition.put("meta_info_id", new TableInfo.Column("meta_info_id", "INTEGER", true, 0));
        // type is the only nullable column in this table; both createAllTables and migration2To3
        // declare it INTEGER without NOT NULL.
        _columnsTelemetryPosition.put("type", new TableInfo.Column("type", "INTEGER", false, 0));
        _columnsTelemetryPosition.put("gauge_x", new TableInfo.Column("gauge_x", "REAL", true, 0));
        _columnsTelemetryPosition.put("gauge_y", new TableInfo.Column("gauge_y", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTelemetryPosition = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysTelemetryPosition.add(new TableInfo.ForeignKey("meta_info", "CASCADE", "NO ACTION",Arrays.asList("meta_info_id"),Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesTelemetryPosition = new HashSet<TableInfo.Index>(1);
        _indicesTelemetryPosition.add(new TableInfo.Index("index_telemetry_position_meta_info_id", false, Arrays.asList("meta_info_id")));
        final TableInfo _infoTelemetryPosition = new TableInfo("telemetry_position", _columnsTelemetryPosition, _foreignKeysTelemetryPosition, _indicesTelemetryPosition);
        final TableInfo _existingTelemetryPosition = TableInfo.read(_db, "telemetry_position");
        if (! _infoTelemetryPosition.equals(_existingTelemetryPosition)) {
          throw new IllegalStateException("Migration didn't properly handle telemetry_position(com.telteren.myk.db.TelemetryPositionEntity).\n"
                  + " Expected:\n" + _infoTelemetryPosition + "\n"
                  + " Found:\n" + _existingTelemetryPosition);
        }
      }
    }, "60e517f6b6d56630a9582545abfdcc9a", "eceedf67520347c81054867a425c1d6d");
    // Registers _openHelper as the callback, so the helper the factory builds calls it when the
    // named file is created, upgraded or opened.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Lists each table the tracker watches; a table missing here never notifies observers.
    return new InvalidationTracker(this, "meta_info","telemetry","telemetry_position");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed, since the deletes and
    // VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    final boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Defers foreign key checks to commit, so deleting the parent table first cannot fail
        // partway through. By commit all three tables are empty, so no violations remain.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Where keys are enforced, this delete already cascades to both child tables; the next two
      // statements clear whatever rows are left.
      _db.execSQL("DELETE FROM `meta_info`");
      _db.execSQL("DELETE FROM `telemetry`");
      _db.execSQL("DELETE FROM `telemetry_position`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // Runs even if a delete failed. It forces a full WAL checkpoint and then VACUUMs to shrink
      // the file, but skips VACUUM while an outer transaction is open, because SQLite rejects
      // VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MetaInfoDao metaInfoDao() {
    // Double-checked locking: the unlocked read serves the common case, and the second null check
    // under the lock stops two threads from each creating a MetaInfoDaoImpl.
    if (_metaInfoDao != null) {
      return _metaInfoDao;
    } else {
      synchronized(this) {
        if(_metaInfoDao == null) {
          _metaInfoDao = new MetaInfoDaoImpl(this);
        }
        return _metaInfoDao;
      }
    }
  }

  @Override
  public SegmentDao telemetryDao() {
    // The same lazy pattern; this accessor's SegmentDao is built as a TelemetryDaoImpl.
    if (_telemetryDao != null) {
      return _telemetryDao;
    } else {
      synchronized(this) {
        if(_telemetryDao == null) {
          _telemetryDao = new TelemetryDaoImpl(this);
        }
        return _telemetryDao;
      }
    }
  }

  @Override
  public TelemetryPositionDao telemetryPositionDao() {
    // The same lazy pattern, creating one TelemetryPositionDaoImpl per database object.
    if (_telemetryPositionDao != null) {
      return _telemetryPositionDao;
    } else {
      synchronized(this) {
        if(_telemetryPositionDao == null) {
          _telemetryPositionDao = new TelemetryPositionDaoImpl(this);
        }
        return _telemetryPositionDao;
      }
    }
  }
}
