/*
 * Implements SegmentDao over Room for the telemetry table, with hand-written binding and cursor
 * mapping. Inserts go through an insertion adapter inside a transaction. Both reads bind a date
 * range to a pooled query, map each row to a Telemetry, and release the cursor and statement in
 * finally blocks.
 */
package com.telteren.myk.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class TelemetryDaoImpl implements SegmentDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter __insertionAdapterOfTelemetry;

  public TelemetryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter compiles its INSERT once and reuses it, calling bind for each entity.
    this.__insertionAdapterOfTelemetry = new EntityInsertionAdapter<Telemetry>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a row that breaks a constraint instead of failing. nullif(?, 0) turns an
        // id of 0 into NULL, so SQLite assigns a new key.
        return "INSERT OR IGNORE INTO `telemetry`(`id`,`meta_info_id`,`latitude`,`longitude`,`altitude`,`speed`,`date`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Telemetry value) {
        // Bind positions follow the column order of the INSERT; reordering either one breaks the
        // mapping.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getMetaInfoId());
        stmt.bindDouble(3, value.getLatitude());
        stmt.bindDouble(4, value.getLongitude());
        stmt.bindDouble(5, value.getAltitude());
        stmt.bindDouble(6, value.getSpeed());
        stmt.bindLong(7, value.getDate());
      }
    };
  }

  @Override
  public long insert(Telemetry data) {
    // The single insert is wrapped in a transaction; endTransaction in finally rolls back unless
    // setTransactionSuccessful was reached.
    __db.beginTransaction();
    try {
      // Returns the row id SQLite produced for this insert.
      long _result = __insertionAdapterOfTelemetry.insertAndReturnId(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Telemetry> getOverlapping(long metaInfoId, long start, long end) {
    // Both bounds are exclusive. With start 100 and end 200, rows dated 101 to 199 are returned,
    // while rows dated exactly 100 or 200 are not.
    final String _sql = "SELECT * FROM telemetry WHERE meta_info_id = ? AND date > ? AND date < ?";
    // The statement comes from Room's pool, and release in the finally block returns it; the 3
    // must match the number of placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, metaInfoId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, start);
    _argIndex = 3;
    _statement.bindLong(_argIndex, end);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column lookups throw if the schema lacks a column, so a renamed column fails here instead
      // of yielding zeros.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMetaInfoId = _cursor.getColumnIndexOrThrow("meta_info_id");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfAltitude = _cursor.getColumnIndexOrThrow("altitude");
      final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      // The list is sized to the row count up front; an empty result gives an empty list, never
      // null.
      final List<Telemetry> _result = new ArrayList<Telemetry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Telemetry _item;
        _item = new Telemetry();
        final long _tmpId;
        // Each column is copied into a new Telemetry; values are not validated.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpMetaInfoId;
        _tmpMetaInfoId = _cursor.getLong(_cursorIndexOfMetaInfoId);
        _item.setMetaInfoId(_tmpMetaInfoId);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final double _tmpAltitude;
        _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
        _item.setAltitude(_tmpAltitude);
        final float _tmpSpeed;
        _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
        _item.setSpeed(_tmpSpeed);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _item.setDate(_tmpDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to the pool, and this runs even when
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Telemetry> getByFileAndChapter(long start, long end) {
    // Unlike getOverlapping there is no meta_info_id filter, so rows from every meta_info in the
    // range come back. The bounds are again exclusive.
    final String _sql = "SELECT * FROM telemetry WHERE date > ? AND date < ?";
    // Two placeholders, so the pool is asked for a statement sized 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, start);
    _argIndex = 2;
    _statement.bindLong(_argIndex, end);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMetaInfoId = _cursor.getColumnIndexOrThrow("meta_info_id");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfAltitude = _cursor.getColumnIndexOrThrow("altitude");
      final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final List<Telemetry> _result = new ArrayList<Telemetry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Telemetry _item;
        _item = new Telemetry();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpMetaInfoId;
        _tmpMetaInfoId = _cursor.getLong(_cursorIndexOfMetaInfoId);
        _item.setMetaInfoId(_tmpMetaInfoId);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final double _tmpAltitude;
        _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
        _item.setAltitude(_tmpAltitude);
        final float _tmpSpeed;
        _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
        _item.setSpeed(_tmpSpeed);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _item.setDate(_tmpDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
