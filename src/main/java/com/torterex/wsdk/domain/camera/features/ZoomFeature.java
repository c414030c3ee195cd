/*
 * Follows the camera's digital zoom through statuses "75" (zoom level), "77" (zoom requested) and
 * "10", and reports level and active state to a single listener. Zoom counts as active only while
 * "77" is positive and the camera's shutter is off, and this is re-evaluated whenever "77" or "10"
 * arrives. changeZoomLevel sends a SetDigitalZoomCommand through the camera. A shared instance
 * built with a null camera stands in where zoom is unavailable and answers with fixed empty
 * results.
 */
package com.torterex.wsdk.domain.camera.features;

import android.util.Log;

import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.features.contract.CameraFeature;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.control.SetDigitalZoomCommand;

import java.util.EnumSet;

public class ZoomFeature extends CameraFeature {
    private static final String TAG = ZoomFeature.class.getSimpleName();

    /**
     * Last active state given to the listener; checkZoomActive compares against it so that only
     * transitions are reported.
     */
    private boolean mZoomActive;

    /**
     * Raw value of status "77" (positive means true), before the shutter state is taken into
     * account.
     */
    private boolean mZoomActiveInternal;

    /**
     * Starts as the no-op EMPTY listener, so notifications never need a null check.
     */
    private ZoomFeature.ZoomUpdateListener mZoomUpdateListener = ZoomFeature.ZoomUpdateListener.EMPTY;

    private int mZoomLevel;

    public interface ZoomUpdateListener {

        /**
         * Called when zoom is activated or deactivated.
         */
        void onZoomActiveChanged(boolean isZooming);

        /**
         * @param zoomPercentage the new zoom level.
         */
        void onZoomLevelChanged(int zoomPercentage);

        ZoomFeature.ZoomUpdateListener EMPTY = new ZoomFeature.ZoomUpdateListener() {

            @Override
            public void onZoomActiveChanged(boolean isZooming) {
            }

            @Override
            public void onZoomLevelChanged(int zoomPercentage) {
            }
        };
    }

    /**
     * Built with a null camera, so it overrides the public queries, registration, command and
     * status handling to return false, 0 or a failed result, and none of these touch the camera.
     */
    public static final ZoomFeature ZOOM_FEATURE_NOT_SUPPORTED = new ZoomFeature(null) {
        @Override
        public void registerListener(ZoomFeature.ZoomUpdateListener listener) {
        }

        @Override
        public void unregisterListener(ZoomFeature.ZoomUpdateListener listener) {
        }

        @Override
        public CameraCommandResult<Void> changeZoomLevel(int newPercentage) {
            return new CameraCommandResult<>(false);
        }

        @Override
        public int getCurrentZoomLevel() {
            return 0;
        }

        @Override
        public boolean isZoomActive() {
            return false;
        }

        @Override
        protected boolean supportsStatus(String id) {
            return false;
        }

        @Override
        protected boolean onStatusChanged(String id, int newValue, EnumSet<CameraFields> changedFields) {
            return false;
        }

        @Override
        public boolean isFeatureSupported() {
            return false;
        }
    };

    ZoomFeature(GoProCamera camera) {
        super(camera);
    }

    @Override
    public boolean isFeatureSupported() {
        return mCamera.isCommandSupported("GPCAMERA_DIGITAL_ZOOM_SET");
    }

    @Override
    protected boolean supportsStatus(String id) {
        int state = -1;
        switch (id) {
            case "10":
                state = 1;
                break;
            case "75":
                state = 0;
                break;
            case "77":
                state = 2;
                break;
        }
        return state == 0 || state == 1 || state == 2;
    }

    @Override
    protected boolean onStatusChanged(String id, int newValue, EnumSet<CameraFields> changedFields) {
        boolean changed = false;
        switch (id) {
            case "75":
                // The level is stored and sent to the listener only when it differs, yet the
                // status is still reported as changed.
                if (getCurrentZoomLevel() != newValue) {
                    onZoomLevelChanged(newValue);
                }
                changed=true;
                break;
            case "77":
                changed=true;
                mZoomActiveInternal = (newValue > 0);
                checkZoomActive();
                break;
            case "10":
                changed=true;
                // This status does not update mZoomActiveInternal; it only re-checks the active
                // state against the current shutter state.
                checkZoomActive();
                break;
        }
        return changed;
    }
    
    private void checkZoomActive() {
        // Example: with "77" positive and the shutter on, zoomActive is false; once the shutter is
        // off and a later "77" or "10" status triggers this check, it becomes true and the
        // listener is told.
        boolean zoomActive = mZoomActiveInternal && !mCamera.isShutterOn();
        if (mZoomActive != zoomActive) {
            onZoomActiveChanged(zoomActive);
        }
    }

    public void registerListener(ZoomFeature.ZoomUpdateListener listener) {
        // Registration is ignored when the camera lacks the zoom command, leaving the EMPTY
        // listener in place.
        if (!isFeatureSupported()) {
            return;
        }
        // Only one listener is held, so registering replaces any earlier one; the new listener is
        // sent the current level and active state at once.
        mZoomUpdateListener = listener;
        mZoomUpdateListener.onZoomLevelChanged(mZoomLevel);
        mZoomUpdateListener.onZoomActiveChanged(mZoomActive);
    }

    public void unregisterListener(ZoomFeature.ZoomUpdateListener listener) {
        if (!isFeatureSupported()) {
            return;
        }
        // Only the currently held listener can be removed; passing any other instance leaves it
        // registered.
        if (listener == mZoomUpdateListener) {
            mZoomUpdateListener = ZoomFeature.ZoomUpdateListener.EMPTY;
        }
    }

    public CameraCommandResult<Void> changeZoomLevel(int newPercentage) {
        if (!isFeatureSupported()) {
            // Returns a failed result with a message instead of sending the command.
            return new CameraCommandResult<>(false, null, "Zoom feature not supported");
        }
        return mCamera.process(new SetDigitalZoomCommand(newPercentage));
    }

    /**
     * Notifies the listener of the device zooming from one point to another.
     *
     * @param newZoomLevel
     *            device's zoom position after the zoom
     */
    void onZoomLevelChanged(int newZoomLevel) {
        Log.v(TAG, "onZoomLevelChanged old: " + mZoomLevel + ", new: " + newZoomLevel);
        mZoomLevel = newZoomLevel;
        mZoomUpdateListener.onZoomLevelChanged(newZoomLevel);
    }

    void onZoomActiveChanged(boolean zoomActive) {
        Log.v(TAG, "onZoomActiveChanged: old: " + mZoomActive + ", new=" + zoomActive);
        mZoomActive = zoomActive;
        mZoomUpdateListener.onZoomActiveChanged(zoomActive);
    }

    /**
     * @return the current zoom level
     */
    public int getCurrentZoomLevel() {
        return mZoomLevel;
    }

    /**
     * @return true if the camera is currently zooming, false otherwise
     */
    public boolean isZoomActive() {
        return mZoomActive;
    }

}
