/*
 * Builds one instance of each known camera feature for a given camera and keeps only those the
 * feature itself reports as supported. Each call creates fresh feature objects, so callers get new
 * instances rather than shared ones.
 */
package com.torterex.wsdk.domain.camera.features;

import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.features.contract.CameraFeature;

import java.util.ArrayList;
import java.util.List;

public class CameraFeatureManager {

    private List<CameraFeature> createAllFeatures(GoProCamera camera) {
        List<CameraFeature> features = new ArrayList<>();
        features.add(new ExposureSelectFeature(camera));
        features.add(new PreviewFeature(camera));
        features.add(new ZoomFeature(camera));
        return features;
    }

    /**
     * @return list of all camera features from "createAllFeatures" that are supported by the camera
     */
    public List<CameraFeature> createSupportedCameraFeatures(GoProCamera camera) {
        List<CameraFeature> allFeatures = createAllFeatures(camera);
        List<CameraFeature> supportedFeatures = new ArrayList<>();
        // Support is decided by each feature's own isFeatureSupported; ExposureSelectFeature
        // always returns true, so it is always kept.
        for (CameraFeature feature : allFeatures) {
            if (feature.isFeatureSupported()) {
                supportedFeatures.add(feature);
            }
        }
        return supportedFeatures;
    }
}
