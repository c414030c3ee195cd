package com.torterex.wsdk.domain.camera;

import com.torterex.wsdk.domain.camera.status.GpRadioInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry of the cameras currently built, keyed by their GUID. The connector adds a
 * camera once it is created and {@link GoProCamera#finish()} removes it.
 */
public class CameraCollection {

    private static final CameraCollection sInstance = new CameraCollection();

    private final Map<String, GoProCamera> mCameras = new ConcurrentHashMap<>();

    private CameraCollection() {
    }

    public static CameraCollection getInstance() {
        return sInstance;
    }

    public void add(GoProCamera camera) {
        mCameras.put(camera.getGuid(), camera);
    }

    public void remove(GoProCamera camera) {
        mCameras.remove(camera.getGuid());
    }

    /**
     * @return the camera with this GUID, or null when none is registered
     */
    public GoProCamera get(String guid) {
        return guid == null ? null : mCameras.get(guid);
    }

    /**
     * @return the cameras whose radio of the given type is connected (radio state 2)
     */
    public List<GoProCamera> getConnectedCameras(GpNetworkType networkType) {
        List<GoProCamera> connected = new ArrayList<>();
        for (GoProCamera camera : mCameras.values()) {
            GpRadioInfo radioInfo = camera.getRadioInfo(networkType);
            if (radioInfo != null && radioInfo.getRadioState() == 2) {
                connected.add(camera);
            }
        }
        return connected;
    }
}
