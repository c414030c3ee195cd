/*
 * Room-style DAO for the telemetry_position table. Insert and update each run their adapter inside
 * their own transaction. The gauge type crosses to and from SQL through the shared converter: it
 * is bound as an integer on write and mapped back on read, and read rows are looked up by
 * meta_info id.
 */
package com.telteren.myk.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class TelemetryPositionDaoImpl implements TelemetryPositionDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfTelemetryPosition;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfTelemetryPosition;

    /**
     * One converter is shared by both adapters and the query.
     */
    private final TelemetryPosition.TelemetryGaugeConverter converter = new TelemetryPosition.TelemetryGaugeConverter();

    public TelemetryPositionDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTelemetryPosition = new EntityInsertionAdapter<TelemetryPosition>(__db) {
            @Override
            public String createQuery() {
                // An id of 0 becomes NULL through nullif so SQLite assigns the key. OR IGNORE
                // skips rows that break a constraint.
                return "INSERT OR IGNORE INTO `telemetry_position`(`id`,`meta_info_id`,`type`,`gauge_x`,`gauge_y`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TelemetryPosition value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getMetaInfoId());
                final Integer _tmp;
                _tmp = converter.toCode(value.getType());
                // A null code is bound as SQL NULL instead of a number.
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp);
                }
                stmt.bindDouble(4, value.getGaugeX());
                stmt.bindDouble(5, value.getGaugeY());
            }
        };
        this.__updateAdapterOfTelemetryPosition = new EntityDeletionOrUpdateAdapter<TelemetryPosition>(__db) {
            @Override
            public String createQuery() {
                // Both the SET and the WHERE use the entity's id, so the key stays the same and a
                // row matching that id is rewritten. OR IGNORE leaves the row untouched on a
                // constraint conflict.
                return "UPDATE OR IGNORE `telemetry_position` SET `id` = ?,`meta_info_id` = ?,`type` = ?,`gauge_x` = ?,`gauge_y` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TelemetryPosition value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getMetaInfoId());
                final Integer _tmp;
                _tmp = converter.toCode(value.getType());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp);
                }
                stmt.bindDouble(4, value.getGaugeX());
                stmt.bindDouble(5, value.getGaugeY());
                // Binds the WHERE parameter, the sixth placeholder; without it the update would
                // match no row.
                stmt.bindLong(6, value.getId());
            }
        };
    }

    @Override
    public long insert(TelemetryPosition telemetryPosition) {
        // The transaction rolls back unless setTransactionSuccessful runs before endTransaction.
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfTelemetryPosition.insertAndReturnId(telemetryPosition);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(TelemetryPosition telemetryPosition) {
        __db.beginTransaction();
        try {
            // The number of affected rows from handle is discarded, so updating an id that does
            // not exist passes silently.
            __updateAdapterOfTelemetryPosition.handle(telemetryPosition);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<TelemetryPosition> queryByMetaInfoId(long metaInfoId) {
        // Returns every position for one meta_info, in whatever order SQLite produces; no match
        // gives an empty list.
        final String _sql = "SELECT * FROM telemetry_position WHERE meta_info_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, metaInfoId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfMetaInfoId = _cursor.getColumnIndexOrThrow("meta_info_id");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfGaugeX = _cursor.getColumnIndexOrThrow("gauge_x");
            final int _cursorIndexOfGaugeY = _cursor.getColumnIndexOrThrow("gauge_y");
            final List<TelemetryPosition> _result = new ArrayList<TelemetryPosition>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TelemetryPosition _item;
                _item = new TelemetryPosition();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpMetaInfoId;
                _tmpMetaInfoId = _cursor.getLong(_cursorIndexOfMetaInfoId);
                _item.setMetaInfoId(_tmpMetaInfoId);
                final Integer _tmpType;
                // SQL NULL in the type column is read as a null Integer before conversion.
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getInt(_cursorIndexOfType);
                }
                // Codes outside 0 to 5 make the converter throw, ending the whole read; the
                // finally block still closes the cursor and releases the statement.
                _item.setType(converter.toGaugeType(_tmpType));
                final float _tmpGaugeX;
                _tmpGaugeX = _cursor.getFloat(_cursorIndexOfGaugeX);
                _item.setGaugeX(_tmpGaugeX);
                final float _tmpGaugeY;
                _tmpGaugeY = _cursor.getFloat(_cursorIndexOfGaugeY);
                _item.setGaugeY(_tmpGaugeY);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The pooled statement is released only after the cursor is closed.
            _cursor.close();
            _statement.release();
        }
    }
}
