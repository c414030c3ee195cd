package com.torterex.wsdk.domain.camera.discover.contract;

import com.torterex.wsdk.domain.camera.discover.GpCameraDiscoverer;

import java.util.List;

/**
 * Receives the whole current list of discovered records each time it changes.
 */
public interface IDiscoveryListener<T> {

    void onDiscoveredRecordsChanged(GpCameraDiscoverer discoverer, List<T> results);
}
