/*
 * Contract for storing and reading gauge positions, keyed by meta_info id.
 */
package com.telteren.myk.db;

import java.util.List;

public interface TelemetryPositionDao {

    long insert(TelemetryPosition telemetryPosition);

    void update(TelemetryPosition telemetryPosition);

    List<TelemetryPosition> queryByMetaInfoId(long metaInfoId);
}
