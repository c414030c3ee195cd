package com.telteren.myk.db;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = MetaInfo.TABLE_NAME)
public class MetaInfo {

  public static final String TABLE_NAME = "meta_info";

  /**
   * Column-name constants. Each must keep matching the literal column names in MetaInfoDaoImpl's
   * INSERT, UPDATE and SELECT strings, since those strings do not refer to these constants.
   */
  public static final String ID = "id";
  public static final String AUDIO_START_DATE = "audio_start_date";
  public static final String VIDEO_START_DATE = "video_start_date";
  public static final String VIDEO_END_DATE = "video_end_date";
  /**
   * This constant's value is file_id_in_camera, the column backing the fileIdInCamera field.
   */
  public static final String EXTERNAL_ID_IN_CAMERA = "file_id_in_camera";
  public static final String CLONE_OF = "clone_of";
  public static final String VIDEO_PATH = "video_path";
  public static final String AUDIO_PATH = "audio_path";
  public static final String FIRST_HIGHLIGHT_DATE = "first_highlight_date";
  public static final String TELEMETRY_ENABLED = "telemetry_enabled";
  public static final String FILE_CHAPTER_NUMBER_IN_CAMERA = "file_chapter_number_in_camera";
  public static final String AUDIO_SHIFT_FROM_ORIGIN_CHAPTER = "audio_shift_from_origin_chapter";

  @PrimaryKey(autoGenerate = true)
  @ColumnInfo(name = ID)
  private long id;

  @ColumnInfo(name = AUDIO_START_DATE)
  private long audioStartDate;

  @ColumnInfo(name = VIDEO_START_DATE)
  private long videoStartDate;

  @ColumnInfo(name = VIDEO_END_DATE)
  private long videoEndDate;

  @ColumnInfo(name = EXTERNAL_ID_IN_CAMERA)
  private long fileIdInCamera;

  @ColumnInfo(name = CLONE_OF)
  private long cloneOf;

  @ColumnInfo(name = VIDEO_PATH)
  private String videoPath;

  @ColumnInfo(name = AUDIO_PATH)
  private String audioPath;

  @ColumnInfo(name = FIRST_HIGHLIGHT_DATE)
  private long firstHighlightDate;

  /**
   * Stored as an integer column: written as 1 or 0, and read back as true for any nonzero value.
   */
  @ColumnInfo(name = TELEMETRY_ENABLED)
  private boolean telemetryEnabled;

  @ColumnInfo(name = FILE_CHAPTER_NUMBER_IN_CAMERA)
  private long fileChapterNumberInCamera;

  @ColumnInfo(name = AUDIO_SHIFT_FROM_ORIGIN_CHAPTER)
  private long audioShiftFromOriginChapter;

  @Ignore
  private boolean locked;

  @Ignore
  private long revision;

  @Ignore
  private boolean archived;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public long getAudioStartDate() {
    return audioStartDate;
  }

  public void setAudioStartDate(long audioStartDate) {
    this.audioStartDate = audioStartDate;
  }

  public long getVideoStartDate() {
    return videoStartDate;
  }

  public void setVideoStartDate(long videoStartDate) {
    this.videoStartDate = videoStartDate;
  }

  public long getVideoEndDate() {
    return videoEndDate;
  }

  public void setVideoEndDate(long videoEndDate) {
    this.videoEndDate = videoEndDate;
  }

  public long getFileIdInCamera() {
    return fileIdInCamera;
  }

  public void setFileIdInCamera(long fileIdInCamera) {
    this.fileIdInCamera = fileIdInCamera;
  }

  public long getCloneOf() {
    return cloneOf;
  }

  public void setCloneOf(long cloneOf) {
    this.cloneOf = cloneOf;
  }

  public String getVideoPath() {
    return videoPath;
  }

  public void setVideoPath(String videoPath) {
    this.videoPath = videoPath;
  }

  public String getAudioPath() {
    return audioPath;
  }

  public void setAudioPath(String audioPath) {
    this.audioPath = audioPath;
  }

  public long getFirstHighlightDate() {
    return firstHighlightDate;
  }

  public void setFirstHighlightDate(long firstHighlightDate) {
    this.firstHighlightDate = firstHighlightDate;
  }

  public boolean isTelemetryEnabled() {
    return telemetryEnabled;
  }

  public void setTelemetryEnabled(boolean telemetryEnabled) {
    this.telemetryEnabled = telemetryEnabled;
  }

  public long getFileChapterNumberInCamera() {
    return fileChapterNumberInCamera;
  }

  public void setFileChapterNumberInCamera(long fileChapterNumberInCamera) {
    this.fileChapterNumberInCamera = fileChapterNumberInCamera;
  }

  public long getAudioShiftFromOriginChapter() {
    return audioShiftFromOriginChapter;
  }

  public void setAudioShiftFromOriginChapter(long audioShiftFromOriginChapter) {
    this.audioShiftFromOriginChapter = audioShiftFromOriginChapter;
  }

  public boolean isLocked() {
    return locked;
  }

  public void setLocked(boolean locked) {
    this.locked = locked;
  }

  public long getRevision() {
    return revision;
  }

  public void setRevision(long revision) {
    this.revision = revision;
  }

  public boolean isArchived() {
    return archived;
  }

  public void setArchived(boolean archived) {
    this.archived = archived;
  }
}
