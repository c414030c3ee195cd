/*
 * Implements MetaInfoDao over the meta_info table using Room's lower-level statement API. The
 * constructor builds three statement adapters once, for insert, delete and update, and each binds
 * a MetaInfo's fields to positional parameters. The write methods wrap each adapter call in a
 * database transaction. Each read method acquires a pooled RoomSQLiteQuery, binds its arguments
 * and runs it on the shared RoomDatabase. It copies every column of the matching row or rows into
 * new MetaInfo objects through the setters, then closes the cursor and releases the query in a
 * finally block. Single-row lookups return null when nothing matches.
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

@SuppressWarnings("unchecked")
public class MetaInfoDaoImpl implements MetaInfoDao {
  /**
   * Database that every adapter and query runs against; it also supplies the transaction calls
   * used by the write methods.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by both insert and insertAll.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMetaInfo;

  /**
   * The delete and update adapters share EntityDeletionOrUpdateAdapter, whose handle runs the
   * statement for one entity.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMetaInfo;

  /**
   * Binds thirteen parameters: the twelve column values plus the id again for the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMetaInfo;

  /**
   * Needs the RoomDatabase that owns the meta_info table. The adapters only receive their SQL and
   * binding rules here, and they run when a write method calls them.
   */
  public MetaInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMetaInfo = new EntityInsertionAdapter<MetaInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new rowid, while a nonzero
        // id is inserted as given. OR IGNORE skips a conflicting row, such as one whose id already
        // exists, instead of raising an error. Example: an object with id 0 gets the next key, but
        // an object with id 7 inserts nothing when row 7 is already present.
        return "INSERT OR IGNORE INTO `meta_info`(`id`,`audio_start_date`,`video_start_date`,`video_end_date`,`file_id_in_camera`,`clone_of`,`video_path`,`audio_path`,`first_highlight_date`,`telemetry_enabled`,`file_chapter_number_in_camera`,`audio_shift_from_origin_chapter`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MetaInfo value) {
        // Parameter positions 1 to 12 follow the column list in the SQL above. Reordering either
        // side without the other stores values in the wrong columns.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getAudioStartDate());
        stmt.bindLong(3, value.getVideoStartDate());
        stmt.bindLong(4, value.getVideoEndDate());
        stmt.bindLong(5, value.getFileIdInCamera());
        stmt.bindLong(6, value.getCloneOf());
        // bindString does not accept null, so a missing path is bound as SQL NULL instead.
        if (value.getVideoPath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getVideoPath());
        }
        if (value.getAudioPath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAudioPath());
        }
        stmt.bindLong(9, value.getFirstHighlightDate());
        final int _tmp;
        // Booleans are stored as integers: true becomes 1 and false becomes 0.
        _tmp = value.isTelemetryEnabled() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        stmt.bindLong(11, value.getFileChapterNumberInCamera());
        stmt.bindLong(12, value.getAudioShiftFromOriginChapter());
      }
    };
    this.__deletionAdapterOfMetaInfo = new EntityDeletionOrUpdateAdapter<MetaInfo>(__db) {
      @Override
      public String createQuery() {
        // Only the id is matched, so the passed object's other fields play no part, and an id with
        // no row deletes nothing.
        return "DELETE FROM `meta_info` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MetaInfo value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfMetaInfo = new EntityDeletionOrUpdateAdapter<MetaInfo>(__db) {
      @Override
      public String createQuery() {
        // Rewrites every column of the row whose id matches. SET id = ? receives the same value as
        // WHERE id = ?, so this path never changes the key. OR IGNORE skips the update instead of
        // failing on a constraint conflict, and an id with no row updates nothing.
        return "UPDATE OR IGNORE `meta_info` SET `id` = ?,`audio_start_date` = ?,`video_start_date` = ?,`video_end_date` = ?,`file_id_in_camera` = ?,`clone_of` = ?,`video_path` = ?,`audio_path` = ?,`first_highlight_date` = ?,`telemetry_enabled` = ?,`file_chapter_number_in_camera` = ?,`audio_shift_from_origin_chapter` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MetaInfo value) {
        // Bindings 1 to 12 repeat the insert adapter's order, so the SET list lines up column by
        // column.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getAudioStartDate());
        stmt.bindLong(3, value.getVideoStartDate());
        stmt.bindLong(4, value.getVideoEndDate());
        stmt.bindLong(5, value.getFileIdInCamera());
        stmt.bindLong(6, value.getCloneOf());
        if (value.getVideoPath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getVideoPath());
        }
        if (value.getAudioPath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAudioPath());
        }
        stmt.bindLong(9, value.getFirstHighlightDate());
        final int _tmp;
        _tmp = value.isTelemetryEnabled() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        stmt.bindLong(11, value.getFileChapterNumberInCamera());
        stmt.bindLong(12, value.getAudioShiftFromOriginChapter());
        // Position 13 fills WHERE id. It must stay in step with position 1 for the key to remain
        // unchanged.
        stmt.bindLong(13, value.getId());
      }
    };
  }

  @Override
  public long insert(final MetaInfo meta) {
    __db.beginTransaction();
    try {
      // insertAndReturnId binds the object through the insert adapter and returns the new row's id
      // from the executed statement.
      long _result = __insertionAdapterOfMetaInfo.insertAndReturnId(meta);
      // Marking success before endTransaction is what commits. If insertAndReturnId throws, this
      // line is skipped and endTransaction in the finally block rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction must run even after an exception, so the database is not left inside an
      // open transaction.
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<MetaInfo> meta) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMetaInfo.insert(meta);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final MetaInfo meta) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfMetaInfo.handle(meta);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final MetaInfo meta) {
    __db.beginTransaction();
    try {
      __updateAdapterOfMetaInfo.handle(meta);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public MetaInfo getById(long id) {
    final String _sql = "SELECT * FROM meta_info WHERE id = ?";
    // acquire takes a query object for one argument from Room's pool; release in the finally block
    // hands it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved by name once before any row is read. getColumnIndexOrThrow
      // throws if the result lacks a column, for example after a schema change that drops or
      // renames one.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAudioStartDate = _cursor.getColumnIndexOrThrow("audio_start_date");
      final int _cursorIndexOfVideoStartDate = _cursor.getColumnIndexOrThrow("video_start_date");
      final int _cursorIndexOfVideoEndDate = _cursor.getColumnIndexOrThrow("video_end_date");
      final int _cursorIndexOfFileIdInCamera = _cursor.getColumnIndexOrThrow("file_id_in_camera");
      final int _cursorIndexOfCloneOf = _cursor.getColumnIndexOrThrow("clone_of");
      final int _cursorIndexOfVideoPath = _cursor.getColumnIndexOrThrow("video_path");
      final int _cursorIndexOfAudioPath = _cursor.getColumnIndexOrThrow("audio_path");
      final int _cursorIndexOfFirstHighlightDate = _cursor.getColumnIndexOrThrow("first_highlight_date");
      final int _cursorIndexOfTelemetryEnabled = _cursor.getColumnIndexOrThrow("telemetry_enabled");
      final int _cursorIndexOfFileChapterNumberInCamera = _cursor.getColumnIndexOrThrow("file_chapter_number_in_camera");
      final int _cursorIndexOfAudioShiftFromOriginChapter = _cursor.getColumnIndexOrThrow("audio_shift_from_origin_chapter");
      final MetaInfo _result;
      // moveToFirst returns false on an empty result, which selects the null branch.
      if(_cursor.moveToFirst()) {
        _result = new MetaInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpAudioStartDate;
        _tmpAudioStartDate = _cursor.getLong(_cursorIndexOfAudioStartDate);
        _result.setAudioStartDate(_tmpAudioStartDate);
        final long _tmpVideoStartDate;
        _tmpVideoStartDate = _cursor.getLong(_cursorIndexOfVideoStartDate);
        _result.setVideoStartDate(_tmpVideoStartDate);
        final long _tmpVideoEndDate;
        _tmpVideoEndDate = _cursor.getLong(_cursorIndexOfVideoEndDate);
        _result.setVideoEndDate(_tmpVideoEndDate);
        final long _tmpFileIdInCamera;
        _tmpFileIdInCamera = _cursor.getLong(_cursorIndexOfFileIdInCamera);
        _result.setFileIdInCamera(_tmpFileIdInCamera);
        final long _tmpCloneOf;
        _tmpCloneOf = _cursor.getLong(_cursorIndexOfCloneOf);
        _result.setCloneOf(_tmpCloneOf);
        final String _tmpVideoPath;
        _tmpVideoPath = _cursor.getString(_cursorIndexOfVideoPath);
        _result.setVideoPath(_tmpVideoPath);
        final String _tmpAudioPath;
        _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
        _result.setAudioPath(_tmpAudioPath);
        final long _tmpFirstHighlightDate;
        _tmpFirstHighlightDate = _cursor.getLong(_cursorIndexOfFirstHighlightDate);
        _result.setFirstHighlightDate(_tmpFirstHighlightDate);
        final boolean _tmpTelemetryEnabled;
        final int _tmp;
        // Reads the stored integer and treats any nonzero value as true, matching the 1/0 written
        // by the adapters.
        _tmp = _cursor.getInt(_cursorIndexOfTelemetryEnabled);
        _tmpTelemetryEnabled = _tmp != 0;
        _result.setTelemetryEnabled(_tmpTelemetryEnabled);
        final long _tmpFileChapterNumberInCamera;
        _tmpFileChapterNumberInCamera = _cursor.getLong(_cursorIndexOfFileChapterNumberInCamera);
        _result.setFileChapterNumberInCamera(_tmpFileChapterNumberInCamera);
        final long _tmpAudioShiftFromOriginChapter;
        _tmpAudioShiftFromOriginChapter = _cursor.getLong(_cursorIndexOfAudioShiftFromOriginChapter);
        _result.setAudioShiftFromOriginChapter(_tmpAudioShiftFromOriginChapter);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs on every path, including an exception while columns are copied, so the cursor is
      // closed before the pooled query object is released.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MetaInfo getByVideoDates(long fileId, long chapterNumber) {
    // Rows with a nonzero clone_of are excluded. The query has no ORDER BY, so if several rows
    // share the file id and chapter, the one returned is whichever the cursor yields first.
    final String _sql = "SELECT * FROM meta_info WHERE file_id_in_camera = ? AND file_chapter_number_in_camera = ? AND clone_of = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // fileId fills the first placeholder (file_id_in_camera) and chapterNumber fills the second
    // (file_chapter_number_in_camera).
    _statement.bindLong(_argIndex, fileId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, chapterNumber);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAudioStartDate = _cursor.getColumnIndexOrThrow("audio_start_date");
      final int _cursorIndexOfVideoStartDate = _cursor.getColumnIndexOrThrow("video_start_date");
      final int _cursorIndexOfVideoEndDate = _cursor.getColumnIndexOrThrow("video_end_date");
      final int _cursorIndexOfFileIdInCamera = _cursor.getColumnIndexOrThrow("file_id_in_camera");
      final int _cursorIndexOfCloneOf = _cursor.getColumnIndexOrThrow("clone_of");
      final int _cursorIndexOfVideoPath = _cursor.getColumnIndexOrThrow("video_path");
      final int _cursorIndexOfAudioPath = _cursor.getColumnIndexOrThrow("audio_path");
      final int _cursorIndexOfFirstHighlightDate = _cursor.getColumnIndexOrThrow("first_highlight_date");
      final int _cursorIndexOfTelemetryEnabled = _cursor.getColumnIndexOrThrow("telemetry_enabled");
      final int _cursorIndexOfFileChapterNumberInCamera = _cursor.getColumnIndexOrThrow("file_chapter_number_in_camera");
      final int _cursorIndexOfAudioShiftFromOriginChapter = _cursor.getColumnIndexOrThrow("audio_shift_from_origin_chapter");
      final MetaInfo _result;
      // moveToFirst takes only the first row, and any further matches stay unread.
      if(_cursor.moveToFirst()) {
        _result = new MetaInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpAudioStartDate;
        _tmpAudioStartDate = _cursor.getLong(_cursorIndexOfAudioStartDate);
        _result.setAudioStartDate(_tmpAudioStartDate);
        final long _tmpVideoStartDate;
        _tmpVideoStartDate = _cursor.getLong(_cursorIndexOfVideoStartDate);
        _result.setVideoStartDate(_tmpVideoStartDate);
        final long _tmpVideoEndDate;
        _tmpVideoEndDate = _cursor.getLong(_cursorIndexOfVideoEndDate);
        _result.setVideoEndDate(_tmpVideoEndDate);
        final long _tmpFileIdInCamera;
        _tmpFileIdInCamera = _cursor.getLong(_cursorIndexOfFileIdInCamera);
        _result.setFileIdInCamera(_tmpFileIdInCamera);
        final long _tmpCloneOf;
        _tmpCloneOf = _cursor.getLong(_cursorIndexOfCloneOf);
        _result.setCloneOf(_tmpCloneOf);
        final String _tmpVideoPath;
        _tmpVideoPath = _cursor.getString(_cursorIndexOfVideoPath);
        _result.setVideoPath(_tmpVideoPath);
        final String _tmpAudioPath;
        _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
        _result.setAudioPath(_tmpAudioPath);
        final long _tmpFirstHighlightDate;
        _tmpFirstHighlightDate = _cursor.getLong(_cursorIndexOfFirstHighlightDate);
        _result.setFirstHighlightDate(_tmpFirstHighlightDate);
        final boolean _tmpTelemetryEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTelemetryEnabled);
        _tmpTelemetryEnabled = _tmp != 0;
        _result.setTelemetryEnabled(_tmpTelemetryEnabled);
        final long _tmpFileChapterNumberInCamera;
        _tmpFileChapterNumberInCamera = _cursor.getLong(_cursorIndexOfFileChapterNumberInCamera);
        _result.setFileChapterNumberInCamera(_tmpFileChapterNumberInCamera);
        final long _tmpAudioShiftFromOriginChapter;
        _tmpAudioShiftFromOriginChapter = _cursor.getLong(_cursorIndexOfAudioShiftFromOriginChapter);
        _result.setAudioShiftFromOriginChapter(_tmpAudioShiftFromOriginChapter);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MetaInfo getByAudioDates(long fileId, long threshold) {
    // A row matches when the argument lies within threshold of video_start_date, or between
    // video_start_date and video_end_date inclusive. Example with start 1000, end 5000 and
    // threshold 100: 950 matches because ABS(950 - 1000) = 50; 3000 matches because it lies inside
    // the range. 6000 does not match, because ABS(6000 - 1000) = 5000 and it lies past the end.
    final String _sql = "SELECT * FROM meta_info WHERE ABS(? - video_start_date) <= ? OR (? BETWEEN video_start_date AND video_end_date) ORDER BY id LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // The same value goes to placeholders 1 and 3 because each plain ? is a separate parameter;
    // threshold goes to placeholder 2.
    _statement.bindLong(_argIndex, fileId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, threshold);
    _argIndex = 3;
    _statement.bindLong(_argIndex, fileId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAudioStartDate = _cursor.getColumnIndexOrThrow("audio_start_date");
      final int _cursorIndexOfVideoStartDate = _cursor.getColumnIndexOrThrow("video_start_date");
      final int _cursorIndexOfVideoEndDate = _cursor.getColumnIndexOrThrow("video_end_date");
      final int _cursorIndexOfFileIdInCamera = _cursor.getColumnIndexOrThrow("file_id_in_camera");
      final int _cursorIndexOfCloneOf = _cursor.getColumnIndexOrThrow("clone_of");
      final int _cursorIndexOfVideoPath = _cursor.getColumnIndexOrThrow("video_path");
      final int _cursorIndexOfAudioPath = _cursor.getColumnIndexOrThrow("audio_path");
      final int _cursorIndexOfFirstHighlightDate = _cursor.getColumnIndexOrThrow("first_highlight_date");
      final int _cursorIndexOfTelemetryEnabled = _cursor.getColumnIndexOrThrow("telemetry_enabled");
      final int _cursorIndexOfFileChapterNumberInCamera = _cursor.getColumnIndexOrThrow("file_chapter_number_in_camera");
      final int _cursorIndexOfAudioShiftFromOriginChapter = _cursor.getColumnIndexOrThrow("audio_shift_from_origin_chapter");
      final MetaInfo _result;
      // LIMIT 1 lets at most one row arrive; with no match the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new MetaInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpAudioStartDate;
        _tmpAudioStartDate = _cursor.getLong(_cursorIndexOfAudioStartDate);
        _result.setAudioStartDate(_tmpAudioStartDate);
        final long _tmpVideoStartDate;
        _tmpVideoStartDate = _cursor.getLong(_cursorIndexOfVideoStartDate);
        _result.setVideoStartDate(_tmpVideoStartDate);
        final long _tmpVideoEndDate;
        _tmpVideoEndDate = _cursor.getLong(_cursorIndexOfVideoEndDate);
        _result.setVideoEndDate(_tmpVideoEndDate);
        final long _tmpFileIdInCamera;
        _tmpFileIdInCamera = _cursor.getLong(_cursorIndexOfFileIdInCamera);
        _result.setFileIdInCamera(_tmpFileIdInCamera);
        final long _tmpCloneOf;
        _tmpCloneOf = _cursor.getLong(_cursorIndexOfCloneOf);
        _result.setCloneOf(_tmpCloneOf);
        final String _tmpVideoPath;
        _tmpVideoPath = _cursor.getString(_cursorIndexOfVideoPath);
        _result.setVideoPath(_tmpVideoPath);
        final String _tmpAudioPath;
        _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
        _result.setAudioPath(_tmpAudioPath);
        final long _tmpFirstHighlightDate;
        _tmpFirstHighlightDate = _cursor.getLong(_cursorIndexOfFirstHighlightDate);
        _result.setFirstHighlightDate(_tmpFirstHighlightDate);
        final boolean _tmpTelemetryEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTelemetryEnabled);
        _tmpTelemetryEnabled = _tmp != 0;
        _result.setTelemetryEnabled(_tmpTelemetryEnabled);
        final long _tmpFileChapterNumberInCamera;
        _tmpFileChapterNumberInCamera = _cursor.getLong(_cursorIndexOfFileChapterNumberInCamera);
        _result.setFileChapterNumberInCamera(_tmpFileChapterNumberInCamera);
        final long _tmpAudioShiftFromOriginChapter;
        _tmpAudioShiftFromOriginChapter = _cursor.getLong(_cursorIndexOfAudioShiftFromOriginChapter);
        _result.setAudioShiftFromOriginChapter(_tmpAudioShiftFromOriginChapter);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MetaInfo getByVideoPath(String path) {
    // There is no LIMIT or ORDER BY, so if several rows share the path, the first one the cursor
    // yields is returned and the rest are ignored.
    final String _sql = "SELECT * FROM meta_info WHERE video_path = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null path is bound as SQL NULL. Because video_path = NULL is never true in SQL, this
    // returns null even when rows have no video path.
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAudioStartDate = _cursor.getColumnIndexOrThrow("audio_start_date");
      final int _cursorIndexOfVideoStartDate = _cursor.getColumnIndexOrThrow("video_start_date");
      final int _cursorIndexOfVideoEndDate = _cursor.getColumnIndexOrThrow("video_end_date");
      final int _cursorIndexOfFileIdInCamera = _cursor.getColumnIndexOrThrow("file_id_in_camera");
      final int _cursorIndexOfCloneOf = _cursor.getColumnIndexOrThrow("clone_of");
      final int _cursorIndexOfVideoPath = _cursor.getColumnIndexOrThrow("video_path");
      final int _cursorIndexOfAudioPath = _cursor.getColumnIndexOrThrow("audio_path");
      final int _cursorIndexOfFirstHighlightDate = _cursor.getColumnIndexOrThrow("first_highlight_date");
      final int _cursorIndexOfTelemetryEnabled = _cursor.getColumnIndexOrThrow("telemetry_enabled");
      final int _cursorIndexOfFileChapterNumberInCamera = _cursor.getColumnIndexOrThrow("file_chapter_number_in_camera");
      final int _cursorIndexOfAudioShiftFromOriginChapter = _cursor.getColumnIndexOrThrow("audio_shift_from_origin_chapter");
      final MetaInfo _result;
      if(_cursor.moveToFirst()) {
        _result = new MetaInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpAudioStartDate;
        _tmpAudioStartDate = _cursor.getLong(_cursorIndexOfAudioStartDate);
        _result.setAudioStartDate(_tmpAudioStartDate);
        final long _tmpVideoStartDate;
        _tmpVideoStartDate = _cursor.getLong(_cursorIndexOfVideoStartDate);
        _result.setVideoStartDate(_tmpVideoStartDate);
        final long _tmpVideoEndDate;
        _tmpVideoEndDate = _cursor.getLong(_cursorIndexOfVideoEndDate);
        _result.setVideoEndDate(_tmpVideoEndDate);
        final long _tmpFileIdInCamera;
        _tmpFileIdInCamera = _cursor.getLong(_cursorIndexOfFileIdInCamera);
        _result.setFileIdInCamera(_tmpFileIdInCamera);
        final long _tmpCloneOf;
        _tmpCloneOf = _cursor.getLong(_cursorIndexOfCloneOf);
        _result.setCloneOf(_tmpCloneOf);
        final String _tmpVideoPath;
        _tmpVideoPath = _cursor.getString(_cursorIndexOfVideoPath);
        _result.setVideoPath(_tmpVideoPath);
        final String _tmpAudioPath;
        _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
        _result.setAudioPath(_tmpAudioPath);
        final long _tmpFirstHighlightDate;
        _tmpFirstHighlightDate = _cursor.getLong(_cursorIndexOfFirstHighlightDate);
        _result.setFirstHighlightDate(_tmpFirstHighlightDate);
        final boolean _tmpTelemetryEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTelemetryEnabled);
        _tmpTelemetryEnabled = _tmp != 0;
        _result.setTelemetryEnabled(_tmpTelemetryEnabled);
        final long _tmpFileChapterNumberInCamera;
        _tmpFileChapterNumberInCamera = _cursor.getLong(_cursorIndexOfFileChapterNumberInCamera);
        _result.setFileChapterNumberInCamera(_tmpFileChapterNumberInCamera);
        final long _tmpAudioShiftFromOriginChapter;
        _tmpAudioShiftFromOriginChapter = _cursor.getLong(_cursorIndexOfAudioShiftFromOriginChapter);
        _result.setAudioShiftFromOriginChapter(_tmpAudioShiftFromOriginChapter);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MetaInfo getByAudioPath(String path) {
    // ORDER BY id LIMIT 1 makes the choice deterministic when several rows share one audio path,
    // and fetches only that row.
    final String _sql = "SELECT * FROM meta_info WHERE audio_path = ? ORDER BY id LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAudioStartDate = _cursor.getColumnIndexOrThrow("audio_start_date");
      final int _cursorIndexOfVideoStartDate = _cursor.getColumnIndexOrThrow("video_start_date");
      final int _cursorIndexOfVideoEndDate = _cursor.getColumnIndexOrThrow("video_end_date");
      final int _cursorIndexOfFileIdInCamera = _cursor.getColumnIndexOrThrow("file_id_in_camera");
      final int _cursorIndexOfCloneOf = _cursor.getColumnIndexOrThrow("clone_of");
      final int _cursorIndexOfVideoPath = _cursor.getColumnIndexOrThrow("video_path");
      final int _cursorIndexOfAudioPath = _cursor.getColumnIndexOrThrow("audio_path");
      final int _cursorIndexOfFirstHighlightDate = _cursor.getColumnIndexOrThrow("first_highlight_date");
      final int _cursorIndexOfTelemetryEnabled = _cursor.getColumnIndexOrThrow("telemetry_enabled");
      final int _cursorIndexOfFileChapterNumberInCamera = _cursor.getColumnIndexOrThrow("file_chapter_number_in_camera");
      final int _cursorIndexOfAudioShiftFromOriginChapter = _cursor.getColumnIndexOrThrow("audio_shift_from_origin_chapter");
      final MetaInfo _result;
      if(_cursor.moveToFirst()) {
        _result = new MetaInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpAudioStartDate;
        _tmpAudioStartDate = _cursor.getLong(_cursorIndexOfAudioStartDate);
        _result.setAudioStartDate(_tmpAudioStartDate);
        final long _tmpVideoStartDate;
        _tmpVideoStartDate = _cursor.getLong(_cursorIndexOfVideoStartDate);
        _result.setVideoStartDate(_tmpVideoStartDate);
        final long _tmpVideoEndDate;
        _tmpVideoEndDate = _cursor.getLong(_cursorIndexOfVideoEndDate);
        _result.setVideoEndDate(_tmpVideoEndDate);
        final long _tmpFileIdInCamera;
        _tmpFileIdInCamera = _cursor.getLong(_cursorIndexOfFileIdInCamera);
        _result.setFileIdInCamera(_tmpFileIdInCamera);
        final long _tmpCloneOf;
        _tmpCloneOf = _cursor.getLong(_cursorIndexOfCloneOf);
        _result.setCloneOf(_tmpCloneOf);
        final String _tmpVideoPath;
        _tmpVideoPath = _cursor.getString(_cursorIndexOfVideoPath);
        _result.setVideoPath(_tmpVideoPath);
        final String _tmpAudioPath;
        _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
        _result.setAudioPath(_tmpAudioPath);
        final long _tmpFirstHighlightDate;
        _tmpFirstHighlightDate = _cursor.getLong(_cursorIndexOfFirstHighlightDate);
        _result.setFirstHighlightDate(_tmpFirstHighlightDate);
        final boolean _tmpTelemetryEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTelemetryEnabled);
        _tmpTelemetryEnabled = _tmp != 0;
        _result.setTelemetryEnabled(_tmpTelemetryEnabled);
        final long _tmpFileChapterNumberInCamera;
        _tmpFileChapterNumberInCamera = _cursor.getLong(_cursorIndexOfFileChapterNumberInCamera);
        _result.setFileChapterNumberInCamera(_tmpFileChapterNumberInCamera);
        final long _tmpAudioShiftFromOriginChapter;
        _tmpAudioShiftFromOriginChapter = _cursor.getLong(_cursorIndexOfAudioShiftFromOriginChapter);
        _result.setAudioShiftFromOriginChapter(_tmpAudioShiftFromOriginChapter);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MetaInfo> getAll() {
    final String _sql = "SELECT * FROM meta_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAudioStartDate = _cursor.getColumnIndexOrThrow("audio_start_date");
      final int _cursorIndexOfVideoStartDate = _cursor.getColumnIndexOrThrow("video_start_date");
      final int _cursorIndexOfVideoEndDate = _cursor.getColumnIndexOrThrow("video_end_date");
      final int _cursorIndexOfFileIdInCamera = _cursor.getColumnIndexOrThrow("file_id_in_camera");
      final int _cursorIndexOfCloneOf = _cursor.getColumnIndexOrThrow("clone_of");
      final int _cursorIndexOfVideoPath = _cursor.getColumnIndexOrThrow("video_path");
      final int _cursorIndexOfAudioPath = _cursor.getColumnIndexOrThrow("audio_path");
      final int _cursorIndexOfFirstHighlightDate = _cursor.getColumnIndexOrThrow("first_highlight_date");
      final int _cursorIndexOfTelemetryEnabled = _cursor.getColumnIndexOrThrow("telemetry_enabled");
      final int _cursorIndexOfFileChapterNumberInCamera = _cursor.getColumnIndexOrThrow("file_chapter_number_in_camera");
      final int _cursorIndexOfAudioShiftFromOriginChapter = _cursor.getColumnIndexOrThrow("audio_shift_from_origin_chapter");
      // getCount only presizes the list; the loop below decides its contents.
      final List<MetaInfo> _result = new ArrayList<MetaInfo>(_cursor.getCount());
      // A fresh cursor starts before the first row, so moveToNext visits each row once, and the
      // loop body never runs for an empty result.
      while(_cursor.moveToNext()) {
        final MetaInfo _item;
        _item = new MetaInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpAudioStartDate;
        _tmpAudioStartDate = _cursor.getLong(_cursorIndexOfAudioStartDate);
        _item.setAudioStartDate(_tmpAudioStartDate);
        final long _tmpVideoStartDate;
        _tmpVideoStartDate = _cursor.getLong(_cursorIndexOfVideoStartDate);
        _item.setVideoStartDate(_tmpVideoStartDate);
        final long _tmpVideoEndDate;
        _tmpVideoEndDate = _cursor.getLong(_cursorIndexOfVideoEndDate);
        _item.setVideoEndDate(_tmpVideoEndDate);
        final long _tmpFileIdInCamera;
        _tmpFileIdInCamera = _cursor.getLong(_cursorIndexOfFileIdInCamera);
        _item.setFileIdInCamera(_tmpFileIdInCamera);
        final long _tmpCloneOf;
        _tmpCloneOf = _cursor.getLong(_cursorIndexOfCloneOf);
        _item.setCloneOf(_tmpCloneOf);
        final String _tmpVideoPath;
        _tmpVideoPath = _cursor.getString(_cursorIndexOfVideoPath);
        _item.setVideoPath(_tmpVideoPath);
        final String _tmpAudioPath;
        _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
        _item.setAudioPath(_tmpAudioPath);
        final long _tmpFirstHighlightDate;
        _tmpFirstHighlightDate = _cursor.getLong(_cursorIndexOfFirstHighlightDate);
        _item.setFirstHighlightDate(_tmpFirstHighlightDate);
        final boolean _tmpTelemetryEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTelemetryEnabled);
        _tmpTelemetryEnabled = _tmp != 0;
        _item.setTelemetryEnabled(_tmpTelemetryEnabled);
        final long _tmpFileChapterNumberInCamera;
        _tmpFileChapterNumberInCamera = _cursor.getLong(_cursorIndexOfFileChapterNumberInCamera);
        _item.setFileChapterNumberInCamera(_tmpFileChapterNumberInCamera);
        final long _tmpAudioShiftFromOriginChapter;
        _tmpAudioShiftFromOriginChapter = _cursor.getLong(_cursorIndexOfAudioShiftFromOriginChapter);
        _item.setAudioShiftFromOriginChapter(_tmpAudioShiftFromOriginChapter);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing here also covers an exception in the middle of the loop, in which case the partly
      // filled list is discarded.
      _cursor.close();
      _statement.release();
    }
  }
}
