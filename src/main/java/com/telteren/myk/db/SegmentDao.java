/*
 * Declares Room queries on the Telemetry table, and Room supplies their implementation. It inserts
 * a row and returns its row id, and it selects rows either by camera file id and chapter or by
 * overlap with a time window.
 */
package com.telteren.myk.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface SegmentDao {
  @Insert
  long insert(Telemetry segment);

  @Query("select * from " + Telemetry.TABLE_NAME
      + " where " + Telemetry.EXTERNAL_ID_IN_CAMERA + " = :externalId"
      + " and " + Telemetry.EXTERNAL_CHAPTER_NUMBER_IN_CAMERA + " = :chapterNumber")
  List<Telemetry> getByFileAndChapter(long externalId, long chapterNumber);

  /**
   * A row is returned when its END_DATE or its START_DATE lies in [startTime, endTime], with both
   * bounds inclusive. For example, a window of 200 to 250 returns a row spanning 150 to 220
   * through its end date.
   */
  @Query("SELECT * FROM " + Telemetry.TABLE_NAME
      + " WHERE "+ Telemetry.EXTERNAL_ID_IN_CAMERA + " = :externalId"
      + " AND (" + Telemetry.END_DATE + " BETWEEN :startTime AND :endTime"
      + " OR ("+ Telemetry.START_DATE + " BETWEEN :startTime AND :endTime))")
  List<Telemetry> getOverlapping(long externalId, long startTime, long endTime);
}
