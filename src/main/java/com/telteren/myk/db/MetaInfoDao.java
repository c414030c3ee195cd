/*
 * Declares the reads and writes on meta_info rows that AppDatabase exposes through metaInfoDao().
 * The single-row lookups match by id, by a date range or by a file path, and insert returns a
 * long.
 */
package com.telteren.myk.db;

import java.util.List;

public interface MetaInfoDao {

    List<MetaInfo> getAll();

    MetaInfo getById(long id);

    MetaInfo getByVideoDates(long startDate, long endDate);

    MetaInfo getByAudioDates(long startDate, long endDate);

    MetaInfo getByVideoPath(String videoPath);

    MetaInfo getByAudioPath(String audioPath);

    long insert(MetaInfo metaInfo);

    void insertAll(List<MetaInfo> userList);

    void update(MetaInfo metaInfo);

    void delete(MetaInfo user);
}
