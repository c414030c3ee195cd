/*
 * Delivers a list of GpScanRecord results together with the GpNetworkType they concern. The list
 * reference is kept as passed, not copied, so later changes by the sender stay visible to
 * receivers.
 */
package com.telteren.myk.event;

import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.discover.GpScanRecord;

import java.util.List;

public class DiscoveredRecordsEvent {

    private final List<GpScanRecord> records;
    private final GpNetworkType networkType;

    public DiscoveredRecordsEvent(List<GpScanRecord> records, GpNetworkType networkType) {
        this.records = records;
        this.networkType = networkType;
    }

    public List<GpScanRecord> getRecords() {
        return records;
    }

    public GpNetworkType getNetworkType() {
        return networkType;
    }
}
